/*
 * Runs a Mule instance as a JCA resource adapter. start reads eventswitch-config.xml from the
 * JOnAS configuration directory, builds a Mule manager from it, hands that manager to the
 * EventSwitchManager singleton, and registers the singleton as a JMX MBean. stop undoes these
 * steps: it unregisters the MBean, disposes the Mule manager and deletes the singleton. The three
 * fields carry state from start to stop, so stop expects start to have run first. main instead
 * runs Mule standalone.
 */
package org.ow2.jasmine.monitoring.eventswitch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

import org.mule.MuleManager;
import org.mule.MuleServer;
import org.mule.config.ConfigurationBuilder;
import org.mule.config.ReaderResource;
import org.mule.config.builders.MuleXmlConfigurationBuilder;
import org.mule.umo.manager.UMOManager;
import org.mule.util.IOUtils;
import org.objectweb.jonas.common.JProp;
import org.ow2.jasmine.monitoring.eventswitch.manager.EventSwitchManager;

public class MuleWrapper implements ResourceAdapter {
  private EventSwitchManager manager = null;

  /**
   * Set during start from the JOnAS JMX service; stop uses it with objName to unregister the
   * MBean.
   */
  private MBeanServer mbeanServer = null;

  private ObjectName objName = null;

  /**
   * Starts Mule with the given arguments, then sleeps forever so this thread never returns;
   * interrupts are ignored and the sleep begins again.
   */
  public static void main(String[] args) {
    MuleServer.main(args);
    while (true) {
      try {
        Thread.sleep(Long.MAX_VALUE);
      } catch (InterruptedException e) {
      }
    }
  }

  public void start(BootstrapContext ctx) throws ResourceAdapterInternalException {
    manager = EventSwitchManager.getInstance();
    InputStream inputStream;
    try {
      // The file is resolved against JProp.getConfDir(); a missing file becomes a
      // ResourceAdapterInternalException carrying the cause.
      inputStream = new FileInputStream(new File(JProp.getConfDir(), "eventswitch-config.xml"));
    }
    catch (FileNotFoundException e) {
      throw new ResourceAdapterInternalException("Cannot read the config file 'eventswitch-config.xml'", e);
    }
    if (inputStream == null) {
      throw new ResourceAdapterInternalException("Cannot read the config file 'eventswitch-config.xml'");
    }
    // Only one Mule manager may exist, so start refuses to run when one is present, closing the
    // stream before throwing.
    if (MuleManager.isInstanciated()) {
      IOUtils.closeQuietly(inputStream);
      throw new ResourceAdapterInternalException("A Mule instance is already present");
    }
    try {
      // Configure Mule
      ConfigurationBuilder builder = new MuleXmlConfigurationBuilder();
      // The stream is wrapped as a reader resource named "eventswitch", which the XML builder
      // parses into the manager stored on EventSwitchManager.
      ReaderResource configReader = new ReaderResource("eventswitch", new InputStreamReader(inputStream));
      UMOManager umo = builder.configure(new ReaderResource[] {configReader}, null);
      manager.setMuleManager(umo);

      // Register the eventswitch MBean
      try {
        // JOnAS ServiceManager and JmxService are reached by reflection, so these classes are
        // needed only at run time; the chain is getInstance, then getJmxService, then the JMX
        // server, domain and server name.
        Class classServiceManager = Class.forName("org.objectweb.jonas.service.ServiceManager");
        Method getServiceManager = classServiceManager.getDeclaredMethod("getInstance");
        Object serviceManager = getServiceManager.invoke(classServiceManager);
        Method getService = classServiceManager.getDeclaredMethod("getJmxService");
        Object serviceJMX = getService.invoke(serviceManager);
        Class classJmxService = Class.forName("org.objectweb.jonas.jmx.JmxService");
        Method getJMXServer = classJmxService.getDeclaredMethod("getJmxServer");
        mbeanServer = (MBeanServer) getJMXServer.invoke(serviceJMX);
        Method getDomainName = classJmxService.getDeclaredMethod("getDomainName");
        String domainName = (String) getDomainName.invoke(serviceJMX);
        Method getJonasServerName = classJmxService.getDeclaredMethod("getJonasServerName");
        String serverName = (String) getJonasServerName.invoke(serviceJMX);
        // For example, domain "jonas" and server "srv" give
        // "jonas:type=EventSwitch,name=manager,J2EEServer=srv".
        objName = new ObjectName(domainName + ":type=EventSwitch,name=manager,J2EEServer=" + serverName);

        mbeanServer.registerMBean(manager, objName);
      }
      catch (Exception e) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed registering EventSwitchManager MBean");
        // The outer handler catches this too, disposes Mule and wraps it again as "Failed
        // configuring Mule".
        throw new ResourceAdapterInternalException("Failed registering EventSwitchManager MBean", e);
      }
    }
    catch (Exception e) {
      // Stop mule
      MuleManager.getInstance().dispose();
      throw new ResourceAdapterInternalException("Failed configuring Mule", e);
    }
    finally {
      // Runs on every outcome, so the config stream is closed whether configuration succeeds or
      // fails.
      IOUtils.closeQuietly(inputStream);
    }
  }

  public void stop() {
    // A failed unregistration is only logged, so Mule is still disposed and the singleton deleted.
    try {
      // Unregister the EventSwitch MBean
      mbeanServer.unregisterMBean(objName);
    }
    catch (Exception e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed unregistering EventSwitchManager MBean");
    }
    // Stop mule
    manager.getMuleManager().dispose();
    EventSwitchManager.deleteInstance();
  }

  /**
   * Endpoint activation and deactivation do nothing.
   */
  public void endpointActivation(MessageEndpointFactory endpointFactory, ActivationSpec spec) throws ResourceException {
  }

  public void endpointDeactivation(MessageEndpointFactory endpointFactory, ActivationSpec spec) {
  }

  public XAResource[] getXAResources(ActivationSpec[] specs) throws ResourceException {
    // Offers no XA resources for any activation spec.
    return null;
  }
}
