// Example that plays the application server: starts the event switch resource adapter, shows its
// MBean, and stops it on Enter.
package org.objectweb.jonas;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.ow2.jasmine.monitoring.eventswitch.MuleWrapper;

public class RaHost {
  public static void main(String[] args) throws Exception {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    // The wildcard domain lets the query find the MBean whichever domain it was registered in.
    ObjectName pattern = new ObjectName("*:type=EventSwitch,*");
    MuleWrapper wrapper = new MuleWrapper();
    wrapper.start(null);
    System.out.println("Started: " + server.queryNames(pattern, null) + "; press Enter to stop");
    System.in.read();
    wrapper.stop();
    System.out.println("Stopped: " + server.queryNames(pattern, null));
  }
}
