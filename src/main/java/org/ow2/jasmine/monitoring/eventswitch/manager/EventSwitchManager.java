/*
 * Process-wide holder of the Mule manager, reached through a lazily created singleton and exposed
 * to JMX through its MBean interface.
 */
package org.ow2.jasmine.monitoring.eventswitch.manager;

import org.mule.umo.manager.UMOManager;

public class EventSwitchManager implements EventSwitchManagerMBean {
  private static EventSwitchManager instance = null;

  private UMOManager muleManager = null;

  public static synchronized EventSwitchManager getInstance() {
    if (instance == null) {
      instance = new EventSwitchManager();
    }
    return instance;
  }

  /**
   * Dropping the instance makes the next getInstance build a fresh one with no Mule manager set.
   */
  public static synchronized void deleteInstance() {
    instance = null;
  }

  public UMOManager getMuleManager() {
    return muleManager;
  }

  public void setMuleManager(UMOManager muleManager) {
    this.muleManager = muleManager;
  }
}
