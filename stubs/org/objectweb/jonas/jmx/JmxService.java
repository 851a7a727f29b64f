// Stand-in for the application server's JmxService: the JDK's platform MBeanServer, and the domain
// and server names from the system properties domain.name and jonas.name.
package org.objectweb.jonas.jmx;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

public class JmxService {
  public MBeanServer getJmxServer() {
    return ManagementFactory.getPlatformMBeanServer();
  }

  public String getDomainName() {
    return System.getProperty("domain.name", "jonas");
  }

  public String getJonasServerName() {
    return System.getProperty("jonas.name", "jonas");
  }
}
