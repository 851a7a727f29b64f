// Stand-in for the application server's ServiceManager, with only what the event switch calls.
package org.objectweb.jonas.service;

import org.objectweb.jonas.jmx.JmxService;

public class ServiceManager {
  private static ServiceManager instance = new ServiceManager();

  private JmxService jmxService = new JmxService();

  public static ServiceManager getInstance() {
    return instance;
  }

  public JmxService getJmxService() {
    return jmxService;
  }
}
