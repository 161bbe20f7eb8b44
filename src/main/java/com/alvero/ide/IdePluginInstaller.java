/*
 * Base for the per-IDE plugin installers, with a fixed registry INSTALLERS of five
 * implementations. Each subclass names its IDE kind, id, target directory, files and descriptor,
 * and says how to resolve and install into a chosen directory. The base class derives display
 * names from the IDE kind and supplies shared helpers to create the target, copy plugin files,
 * retry a failed copy with administrator rights on newer Windows and remove an old plugin file. A
 * class initializer checks the registry's ids and display names once, when the class loads.
 */
package com.alvero.ide;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.ui.RememberedDirectory;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

abstract class IdePluginInstaller {

  /**
   * Every entry must have a distinct id containing no spaces and a distinct display name, or the
   * class initializer calls Asserts.fail.
   */
  public static final IdePluginInstaller[] INSTALLERS = new IdePluginInstaller[] {new StandaloneIde(), new ServiceIde(),
      new DirectoryIntegration(), new NetBeansInstaller(), new JDeveloperIntegration()};

  static {
    final Set<String> ids = new HashSet<String>();
    for (IdePluginInstaller inst : INSTALLERS) {
      final String id = inst.getId();
      if (ids.contains(id)) {
        Asserts.fail();
      }
      if (id.contains(" ")) {
        Asserts.fail();
      }
      ids.add(id);
    }
    final Set<String> dns = new HashSet<String>();
    for (IdePluginInstaller inst : INSTALLERS) {
      final String dn = inst.displayName();
      // Two installers for the same IDE kind would produce the same display name and fail this
      // check.
      if (dns.contains(dn)) {
        Asserts.fail();
      }
      // displayName always begins with productName when both read the same IDE kind.
      if (!dn.startsWith(inst.productName())) {
        Asserts.fail();
      }
      dns.add(dn);
    }
  }

  public IdePluginInstaller() {
  }

  public final String displayName() {
    final IdeKind ide = getIde();
    // For example, a product name "Foo" with version label "2" gives "Foo 2"; toString returns
    // this same text.
    final String r = ide.productName + " " + ide.versionLabel;
    if (r == null)
      throw new IllegalStateException("Method must not return null");
    return r;
  }

  public final String productName() {
    final String r = getIde().productName;
    if (r == null)
      throw new IllegalStateException("Method must not return null");
    return r;
  }

  public abstract IdeKind getIde();

  public abstract String getId();

  public abstract String getTargetDir();

  public abstract String[] getFileNames();

  public abstract RememberedDirectory getPluginDescriptor();

  public String getExtraInfo() {
    return null;
  }

  public abstract File resolveTarget(File dir);

  public abstract void installTo(File destDir);

  /**
   * Creates the resolved target directory if needed and reports whether it is writable.
   */
  public boolean prepareTarget(File homeDir) {
    File targetDir = resolveTarget(homeDir);
    FileUtils2.makeDirectories(targetDir);
    return FileUtils2.canWriteDirectory(targetDir);
  }

  @Override
  public final String toString() {
    final String r = displayName();
    if (r == null)
      throw new IllegalStateException("Method must not return null");
    return r;
  }

  public void showSuccess() {
    Dialogs.showInfo(productName() + " plugin has been successfully installed");
  }

  public static void copyPlugin(File source, File targetDir) {
    if (source == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (targetDir == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    // The file keeps its own name inside targetDir, which is created first; an IOException becomes
    // a CleanupException naming both canonical paths.
    FileUtils2.makeDirectories(targetDir);
    try {
      FileUtils2.copyFile(source, new File(targetDir, source.getName()));
    } catch (IOException e) {
      throw new CleanupException("Cannot copy \"" + FileUtils2.canonicalPath(source) + "\"\nto directory \""
          + FileUtils2.canonicalPath(targetDir) + "\"", e);
    }
  }

  private static boolean isWindowsVistaOrLater() {
    if (!ProfilerConfig.isWindows)
      return false;
    final String version = System.getProperty("os.version", "");
    // os.version is split at dots and the parts are passed to StringUtils.isAtLeast with 6; for
    // example, "10.0" becomes ["10", "0"].
    return StringUtils.isAtLeast(StringUtils.split(version, '.'), 6);
  }

  public static void copyPluginElevated(File source, File targetDir) {
    if (source == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (targetDir == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    try {
      copyPlugin(source, targetDir);
    } catch (CleanupException ex) {
      // Off Windows, or when the version check fails, the original copy failure is rethrown
      // unchanged.
      if (!isWindowsVistaOrLater())
        throw ex;
      // retry the copy through cmd.exe with elevated rights (UAC prompt)
      final String params = StringUtils.join(new String[] {"/c", "copy", StringUtils.quote(source.getAbsolutePath()),
          StringUtils.quote(new File(targetDir, source.getName()).getAbsolutePath())}, " ", false);
      Log.info("UAC_copy: cmd.exe " + params);
      // A null exit code is treated as the user cancelling the elevation and any nonzero code as a
      // failed copy; both raise CleanupException.
      final Integer exitCode = Natives.runAsAdministrator("cmd.exe", params, true, true);
      Log.info("UAC_copy: exit code: " + exitCode);
      if (exitCode == null) {
        throw new CleanupException("Cannot copy \"" + FileUtils2.canonicalPath(source) + "\"\nto directory \""
            + FileUtils2.canonicalPath(targetDir) + "\"\n(operation was canceled by user)");
      }
      if (exitCode.intValue() != 0) {
        throw new CleanupException("Cannot copy \"" + FileUtils2.canonicalPath(source) + "\"\nto directory \""
            + FileUtils2.canonicalPath(targetDir) + "\"");
      }
    }
  }

  public final void deleteOldPlugin(File targetFile) {
    if (targetFile == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // A missing file is fine; only an existing file that can't be deleted fails, with a message
    // asking the user to close the IDE.
    if (targetFile.exists() && !targetFile.delete()) {
      throw new CleanupException("Cannot uninstall old plugin.\nPlease make sure " + productName() + " is not running and try again.");
    }
  }
}
