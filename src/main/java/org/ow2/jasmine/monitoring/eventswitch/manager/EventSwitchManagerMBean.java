/*
 * JMX management interface giving read and write access to the held Mule manager.
 */
package org.ow2.jasmine.monitoring.eventswitch.manager;

import org.mule.umo.manager.UMOManager;

public interface EventSwitchManagerMBean {
  UMOManager getMuleManager();

  void setMuleManager(UMOManager muleManager);
}
