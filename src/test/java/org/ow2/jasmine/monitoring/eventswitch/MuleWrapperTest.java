/*
 * Tests that the event switch moves files from events/in to events/out when run standalone and as
 * a resource adapter, that the adapter registers its MBean on start and leaves neither the MBean
 * nor a Mule manager after stop, and that start fails cleanly on a bad setup. assertMoved is the
 * shared check and polls the output folder, and tests that leave a Mule manager behind dispose it
 * so the next test starts fresh.
 */
package org.ow2.jasmine.monitoring.eventswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.resource.spi.ResourceAdapterInternalException;

import org.junit.Test;
import org.mule.MuleManager;
import org.ow2.jasmine.monitoring.eventswitch.manager.EventSwitchManager;

public class MuleWrapperTest {
  private MBeanServer server = ManagementFactory.getPlatformMBeanServer();

  private ObjectName name;

  public MuleWrapperTest() throws Exception {
    // The domain and J2EEServer parts match the defaults the JmxService stub gives when
    // domain.name and jonas.name are unset.
    name = new ObjectName("jonas:type=EventSwitch,name=manager,J2EEServer=jonas");
  }

  @Test
  public void standaloneServerMovesFiles() throws Exception {
    // MuleWrapper.main runs on a daemon thread, so it cannot keep the test JVM alive if it blocks.
    Thread main = new Thread(() -> MuleWrapper.main(new String[] {"-config", "conf/eventswitch-config.xml"}));
    main.setDaemon(true);
    main.start();
    assertMoved();
    // Disposing the manager that main started lets the other tests create their own.
    MuleManager.getInstance().dispose();
  }

  @Test
  public void adapterStartsAndStops() throws Exception {
    // With this base, JProp resolves the config folder to ./conf.
    System.setProperty("jonas.base", ".");
    MuleWrapper wrapper = new MuleWrapper();
    wrapper.start(null);
    assertTrue(server.isRegistered(name));
    assertMoved();
    wrapper.stop();
    assertFalse(server.isRegistered(name));
    assertFalse(MuleManager.isInstanciated());
    // A second start after stop must succeed, so stop must leave nothing registered.
    wrapper.start(null);
    assertTrue(server.isRegistered(name));
    wrapper.stop();
  }

  @Test
  public void adapterStartErrors() throws Exception {
    // An empty temporary folder as base has no conf folder, so start must fail.
    System.setProperty("jonas.base", Files.createTempDirectory("jonas").toString());
    assertStartFails();
    System.setProperty("jonas.base", ".");
    // With a Mule manager already created, start must fail without leaking file handles, and the
    // entry count of /proc/self/fd, which exists on Linux, must stay the same.
    MuleManager.getInstance();
    int open = new File("/proc/self/fd").list().length;
    assertStartFails();
    assertEquals(open, new File("/proc/self/fd").list().length);
    MuleManager.getInstance().dispose();
    // An MBean already registered under the adapter's name must also make start fail, and that
    // failure must leave no Mule manager behind.
    server.registerMBean(new EventSwitchManager(), name);
    assertStartFails();
    server.unregisterMBean(name);
    assertFalse(MuleManager.isInstanciated());
  }

  private static void assertStartFails() {
    try {
      new MuleWrapper().start(null);
      fail("start should fail");
    }
    catch (ResourceAdapterInternalException e) {
    }
  }

  // Drops two files into events/in and waits until both contents stand in events/out.
  private static void assertMoved() throws Exception {
    List<String> sent = new ArrayList<>();
    new File("events/in").mkdirs();
    for (int i = 0; i < 2; i++) {
      // Each name is made unique by nanoTime and is also the file's content, so files left in
      // events/out by earlier runs cannot satisfy the check.
      String name = i + "-" + System.nanoTime();
      Files.write(new File("events", name).toPath(), name.getBytes());
      // Writing outside events/in and then moving the file in keeps a half-written file from being
      // picked up.
      Files.move(new File("events", name).toPath(), new File("events/in", name).toPath());
      sent.add(name);
    }
    // Polls up to 150 times at 200 ms intervals, about 30 seconds, before failing.
    for (int wait = 0; wait < 150; wait++) {
      List<String> received = new ArrayList<>();
      File[] files = new File("events/out").listFiles();
      for (int i = 0; files != null && i < files.length; i++) {
        received.add(new String(Files.readAllBytes(files[i].toPath())));
      }
      if (received.containsAll(sent)) {
        return;
      }
      Thread.sleep(200);
    }
    fail("files not moved: " + sent);
  }
}
