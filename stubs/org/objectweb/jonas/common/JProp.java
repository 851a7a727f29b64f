// Stand-in for the application server's JProp, with only what the event switch calls.
package org.objectweb.jonas.common;

import java.io.File;

public class JProp {
  // The server gives its base folder as the system property jonas.base.
  public static String getConfDir() {
    return System.getProperty("jonas.base") + File.separator + "conf";
  }
}
