/*
 * Stand-in for the IntelliJ platform type of the same name (the platform is the IDE that hosts the
 * profiler's plugin, com.alvero.idea13Plugin, and is not served by a registry): compile-only for the
 * plugin, used by the hosts in stubs/java; just the members that the plugin and the hosts call.
 */
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** The IDE shows the editor's component, fills it from the settings and, when they are saved, applies it to them. */
public abstract class SettingsEditor<Settings> {
  protected abstract void resetEditorFrom(Settings settings);

  protected abstract void applyEditorTo(Settings settings);

  protected abstract JComponent createEditor();
}
