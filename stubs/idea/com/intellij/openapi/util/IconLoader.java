/*
 * Stand-in for the IntelliJ platform type of the same name (the platform is the IDE that hosts the
 * profiler's plugin, com.alvero.idea13Plugin, and is not served by a registry): compile-only for the
 * plugin, used by the hosts in stubs/java; just the members that the plugin and the hosts call.
 */
package com.intellij.openapi.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconLoader {
  private IconLoader() {
  }

  /** An icon of the class path. */
  public static Icon getIcon(String path) {
    return new ImageIcon(IconLoader.class.getResource(path));
  }
}
