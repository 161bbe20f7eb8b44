/*
 * Stand-in for the IntelliJ platform type of the same name (the platform is the IDE that hosts the
 * profiler's plugin, com.alvero.idea13Plugin, and is not served by a registry): compile-only for the
 * plugin, used by the hosts in stubs/java; just the members that the plugin and the hosts call.
 */
package com.intellij.execution;

import javax.swing.Icon;

public abstract class Executor {
  public abstract String getStartActionText();

  public abstract String getToolWindowId();

  public abstract Icon getToolWindowIcon();

  public abstract Icon getIcon();

  public abstract Icon getDisabledIcon();

  public abstract String getDescription();

  public abstract String getActionName();

  public abstract String getId();

  public abstract String getContextActionId();

  public abstract String getHelpId();
}
