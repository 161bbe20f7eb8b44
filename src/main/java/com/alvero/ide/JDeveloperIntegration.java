/*
 * An installer for JDeveloper built on the hooks of IdePluginInstaller. Fixed answers give the
 * IDE, the default install directory, the launcher paths and the remembered-directory key.
 * resolveTarget, installTo and getExtraInfo work with a dropins directory under the chosen
 * install. resolveTarget is the only writer of dropinsDir, so the installer keeps state: installTo
 * calls it before any file work, and getExtraInfo reports whatever the last resolveTarget call
 * stored. Each result passes through a null check that throws IllegalStateException.
 */
package com.alvero.ide;

import com.alvero.ProfilerConfig;
import com.alvero.setup.AgentLocator;
import com.alvero.ui.RememberedDirectory;
import com.alvero.util.Asserts;
import com.alvero.util.FileUtils2;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/**
 * Installer for JDeveloper. The plugin may have to be copied to the "dropins" directory manually, so the extra info
 * tells which file to copy and where.
 */
final class JDeveloperIntegration extends IdePluginInstaller {
  /**
   * Set only by resolveTarget. getExtraInfo reads it, so resolveTarget must run first.
   */
  private File dropinsDir;  // where the plugin should be copied

  @Override
  public @NotNull IdeKind getIde() {
    IdeKind kind = IdeKind.JDEVELOPER;
    if (kind == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return kind;
  }

  @Override
  public @NotNull String getId() {
    // A fixed id string for this installer.
    String id = "JDeveloper_11_1_2";
    if (id == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return id;
  }

  @Override
  public @NotNull String getTargetDir() {
    // The default install location suggested per platform; macOS and Linux share the Unix path
    // because only isWindows is tested.
    String targetDir = ProfilerConfig.isWindows ? "C:\\Oracle\\Middleware\\jdeveloper" : "/opt/jdevstudio";
    if (targetDir == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return targetDir;
  }

  /**
   * macOS lists both the plain layout launcher and the app bundle launcher.
   */
  @Override
  public @NotNull String[] getFileNames() {
    // Launcher paths relative to an install directory. Windows is checked before macOS, so the
    // macOS list is returned only when isWindows is false.
    if (ProfilerConfig.isWindows) {
      String[] strings = new String[]{ "jdev/bin/jdevw.exe" };
      if (strings != null) {
        return strings;
      }
    } else if (ProfilerConfig.isMacOs) {
      String[] strings = new String[]{ "jdev/bin/jdev", "Contents/MacOS/JDeveloper" };
      if (strings != null) {
        return strings;
      }
    } else {
      String[] strings = new String[]{ "jdev/bin/jdev" };
      if (strings != null) {
        return strings;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public @NotNull RememberedDirectory getPluginDescriptor() {
    // Returns the JDEVELOPER_INSTALLATION_DIR constant rather than a descriptor file.
    RememberedDirectory dir = RememberedDirectory.JDEVELOPER_INSTALLATION_DIR;
    if (dir == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return dir;
  }

  /**
   * Resolved against the profiler install location.
   */
  @SuppressWarnings("MethodMayBeStatic")
  private @NotNull File pluginJar() {
    // The path is relative to the profiler's install location, as AgentLocator resolves it.
    File jar = AgentLocator.resolveInstallFile("lib/jdeveloper-plugin/acmeprof-for-jdeveloper.11.1.2.jar");
    if (jar == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return jar;
  }

  @Override
  public String getExtraInfo() {
    // The message puts the jar path and the dropins path on separate lines.
    String info =
        "To complete installation, manually copy "+
        FileUtils2.canonicalPath(pluginJar())+
        "\nto " +
        FileUtils2.canonicalPath(dropinsDir);
    if (info == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return info;
  }

  /**
   * As a side effect, stores the result in dropinsDir for getExtraInfo.
   */
  @Override
  public @NotNull File resolveTarget(@NotNull File jdeveloperDir) {
    if (jdeveloperDir == null) Asserts.fail();

    // An app bundle is recognised by Contents/MacOS/JDeveloper. Its dropins then lies under
    // Contents/Resources/jdev, for example /Apps/JDev/Contents/Resources/jdev/dropins.
    if (ProfilerConfig.isMacOs && new File(jdeveloperDir, "Contents/MacOS/JDeveloper").exists()) {
      dropinsDir = new File(jdeveloperDir, "Contents/Resources/jdev/dropins");
    } else {
      // Every other case, including macOS without the bundle launcher, uses dropins directly under
      // the given directory.
      dropinsDir = new File(jdeveloperDir, "dropins");
    }
    if (dropinsDir == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return dropinsDir;
  }

  /**
   * The parameter is the JDeveloper install directory, not dropins; resolveTarget turns it into
   * the dropins directory. The old jar is removed before the copy.
   */
  @Override
  public void installTo(File dropinsDir) {
    // delete old named plugin first
    deleteOldPlugin(new File(resolveTarget(dropinsDir), "jdeveloper-acmeprof-java-profiler-plugin.jar"));

    // try copy new plugin
    File pluginJar = pluginJar();
    // Resolving again gives the same directory and stores it in dropinsDir again.
    File resolvedDropinsDir = resolveTarget(dropinsDir);
    // The old jar is deleted from the same dropins directory the new one is copied to, because
    // both come from resolveTarget on the same argument.
    copyPlugin(pluginJar, resolvedDropinsDir);
  }
}
