/*
 * Installer for Eclipse that copies nothing itself: installTo is empty, and the getters for target
 * directory, file names and plugin descriptor throw UnsupportedOperationException. resolveTarget
 * only maps a chosen directory to its plugins subdirectory. On success, showSuccess opens the
 * Eclipse help topic in place of a completed copy.
 */
package com.alvero.ide;

import com.alvero.actions.HelpAction;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.RememberedDirectory;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/** Installs nothing itself; shows help instead. */
final class StandaloneIde extends IdePluginInstaller {

  public @NotNull IdeKind getIde() {
    IdeKind kind = IdeKind.ECLIPSE;
    if (kind == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return kind;
  }

  public @NotNull String getId() {
    String id = "Eclipse_3.4";
    if (id == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return id;
  }

  public String getTargetDir() {
    throw new UnsupportedOperationException();
  }

  public String[] getFileNames() {
    throw new UnsupportedOperationException();
  }

  public RememberedDirectory getPluginDescriptor() {
    throw new UnsupportedOperationException();
  }

  public void installTo(File dir) {
    // do nothing
  }

  /**
   * For dir /opt/eclipse the result is /opt/eclipse/plugins, and neither path is checked for
   * existence.
   */
  public @NotNull File resolveTarget(@NotNull File dir) {
    if (dir == null) Asserts.fail();
    File file;
    file = new File(dir, "plugins");
    if (file == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return file;
  }

  /**
   * Accepts any plugins directory without checking it.
   */
  public boolean prepareTarget(@NotNull File pluginsDir) {
    return true;
  }

  /**
   * Points the user to the help topic, because this installer writes no files.
   */
  public void showSuccess() {
    HelpAction.openHelp(ConfigHelpTopics.completeEclipse35);
  }
}
