/*
 * Installer for MyEclipse that copies nothing itself: installTo is empty, and the getters for
 * target directory, file names and plugin descriptor throw UnsupportedOperationException.
 * resolveTarget only maps a chosen directory to its plugins subdirectory. On success, showSuccess
 * opens the MyEclipse help topic instead of reporting a copy.
 */
package com.alvero.ide;

import com.alvero.actions.HelpAction;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.RememberedDirectory;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/** "MyEclipse" is special. */
final class ServiceIde extends IdePluginInstaller {

  public @NotNull IdeKind getIde() {
    IdeKind kind = IdeKind.MYECLIPSE;
    if (kind == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return kind;
  }

  public @NotNull String getId() {
    String id = "MyEclipse";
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
   * For dir /opt/myeclipse the result is /opt/myeclipse/plugins, and neither path is checked for
   * existence.
   */
  public @NotNull File resolveTarget(@NotNull File dir) {
    if (dir == null) Asserts.fail();
    File file = new File(dir, "plugins");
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
    HelpAction.openHelp(ConfigHelpTopics.completeMyeclipse2014);
  }
}
