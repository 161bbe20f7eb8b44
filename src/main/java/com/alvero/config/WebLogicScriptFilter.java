/*
 * File chooser filter for WebLogicScript. Directories always pass. A file passes when its
 * lower-cased name starts with "start" and ends with ".cmd" on Windows or ".sh" elsewhere, so
 * startWebLogic.sh and startManagedWebLogic.sh both qualify off Windows.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class WebLogicScriptFilter extends FileFilter {
  final WebLogicScript script;

  public WebLogicScriptFilter(WebLogicScript script) {
    this.script = script;
  }

  /** Implementation of superclass method. */
  @Override
  public boolean accept(File path) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (path.isDirectory()) {
      return true;
    }
    String name = path.getName().toLowerCase();
    return name.startsWith("start") && name.endsWith(ProfilerConfig.isWindows ? ".cmd" : ".sh");
  }

  /** Implementation of superclass method. */
  @Override
  public String getDescription() {
    String str = "WebLogic startup script " + (ProfilerConfig.isWindows ? "(e.g. startWebLogic.cmd)" : "(e.g. startWebLogic.sh)");
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str;
  }
}
