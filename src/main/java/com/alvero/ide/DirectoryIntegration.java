/*
 * Installs the IntelliJ IDEA plugin jar, located through AgentLocator. It goes either into one
 * given directory or into the plugin directory of every listed IDEA edition and release found
 * under the user's home. For the automatic case, a configuration counts as present only when its
 * caches directory exists. The plugins directory is then created and the jar copied in. The
 * getters return fixed values, and the launcher names and default install directory differ only
 * between Windows and other systems. resolveTarget always throws, and prepareTarget accepts any
 * directory.
 */
package com.alvero.ide;

import com.alvero.ProfilerConfig;
import com.alvero.setup.AgentLocator;
import com.alvero.ui.RememberedDirectory;
import com.alvero.util.FileUtils2;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/** Install to a given or existing plugin directory. */
final class DirectoryIntegration extends IdePluginInstaller {
  public @NotNull IdeKind getIde() {
    IdeKind kind = IdeKind.IDEA;
    if (kind == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return kind;
  }

  public @NotNull String getId() {
    String id = "IntelliJ_IDEA";
    if (id == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return id;
  }

  public @NotNull String getTargetDir() {
    // macOS and Linux share the same default, because only the Windows flag is consulted.
    String s = ProfilerConfig.isWindows ? "C:\\idea" : "/opt/idea";
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  public @NotNull String[] getFileNames() {
    // Paths are relative to the install directory: Windows gets the .exe and .bat launchers, other
    // systems the bare and .sh ones.
    String[] fs = ProfilerConfig.isWindows
      ? new String[]{ "bin/idea.exe", "bin/idea.bat" }
      : new String[]{ "bin/idea", "bin/idea.sh" };
    if (fs == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return fs;
  }

  public @NotNull RememberedDirectory getPluginDescriptor() {
    RememberedDirectory dir = RememberedDirectory.IDEA_PLUGIN_DIR;
    if (dir == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return dir;
  }

  public @NotNull File resolveTarget(@NotNull File ideInstallDir) {
    throw new UnsupportedOperationException();
  }

  /**
   * A null dir means automatic install: every listed Community and Ultimate name is tried, and
   * each one that is absent is skipped without error. A non-null dir is given straight to
   * copyPlugin with no existence check.
   */
  public void installTo(File dir) {
    File file = AgentLocator.resolveInstallFile("lib/idea-plugin/acmeprof-for-idea.jar");
    if (dir == null) {  // install to all detected cache dirs
      // On macOS the settings live under ~/Library with plain names; on other systems they live in
      // dot-directories directly in the home directory.
      if (ProfilerConfig.isMacOs) {
        installToLibrary(file, "IdeaIC13");
        installToLibrary(file, "IntelliJIdea13");
        installToLibrary(file, "IdeaIC14");
        installToLibrary(file, "IntelliJIdea14");
        installToLibrary(file, "IdeaIC15");
        installToLibrary(file, "IntelliJIdea15");
        installToLibrary(file, "IdeaIC2016.1");
        installToLibrary(file, "IntelliJIdea2016.1");
        installToLibrary(file, "IdeaIC2016.2");
        installToLibrary(file, "IntelliJIdea2016.2");
        installToLibrary(file, "IdeaIC2016.3");
        installToLibrary(file, "IntelliJIdea2016.3");
        installToLibrary(file, "IdeaIC2017.1");
        installToLibrary(file, "IntelliJIdea2017.1");
        installToLibrary(file, "IdeaIC2017.2");
        installToLibrary(file, "IntelliJIdea2017.2");
        installToLibrary(file, "IdeaIC2017.3");
        installToLibrary(file, "IntelliJIdea2017.3");
        installToLibrary(file, "IdeaIC2018.1");
        installToLibrary(file, "IntelliJIdea2018.1");
        installToLibrary(file, "IdeaIC2018.2");
        installToLibrary(file, "IntelliJIdea2018.2");
        installToLibrary(file, "IdeaIC2018.3");
        installToLibrary(file, "IntelliJIdea2018.3");
        installToLibrary(file, "IdeaIC2019.1");
        installToLibrary(file, "IntelliJIdea2019.1");
      }
      else {
        installToDotDir(file, ".IdeaIC13");
        installToDotDir(file, ".IntelliJIdea13");
        installToDotDir(file, ".IdeaIC14");
        installToDotDir(file, ".IntelliJIdea14");
        installToDotDir(file, ".IdeaIC15");
        installToDotDir(file, ".IntelliJIdea15");
        installToDotDir(file, ".IdeaIC2016.1");
        installToDotDir(file, ".IntelliJIdea2016.1");
        installToDotDir(file, ".IdeaIC2016.2");
        installToDotDir(file, ".IntelliJIdea2016.2");
        installToDotDir(file, ".IdeaIC2016.3");
        installToDotDir(file, ".IntelliJIdea2016.3");
        installToDotDir(file, ".IdeaIC2017.1");
        installToDotDir(file, ".IntelliJIdea2017.1");
        installToDotDir(file, ".IdeaIC2017.2");
        installToDotDir(file, ".IntelliJIdea2017.2");
        installToDotDir(file, ".IdeaIC2017.3");
        installToDotDir(file, ".IntelliJIdea2017.3");
        installToDotDir(file, ".IdeaIC2018.1");
        installToDotDir(file, ".IntelliJIdea2018.1");
        installToDotDir(file, ".IdeaIC2018.2");
        installToDotDir(file, ".IntelliJIdea2018.2");
        installToDotDir(file, ".IdeaIC2018.3");
        installToDotDir(file, ".IntelliJIdea2018.3");
        installToDotDir(file, ".IdeaIC2019.1");
        installToDotDir(file, ".IntelliJIdea2019.1");
      }
    } else {
      copyPlugin(file, dir);
    }
  }

  /**
   * Accepts any directory without checking it.
   */
  public boolean prepareTarget(@NotNull File pluginsDir) {
    return true;
  }

  /**
   * For ".IdeaIC14" the jar goes to ~/.IdeaIC14/config/plugins. The dot-directory itself serves as
   * the presence check.
   */
  private static void installToDotDir(@NotNull File pluginJar, @NotNull String dirName) {
    if (pluginJar == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (dirName == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    File dotDir = new File(ProfilerConfig.userHomeDir, dirName);
    File pluginsDir = new File(dotDir, "config" + File.separator + "plugins");
    installIfCachesExist(pluginJar, pluginsDir, dotDir);
  }

  /**
   * For "IdeaIC14" the jar goes to ~/Library/Application Support/IdeaIC14, but only when
   * ~/Library/Caches/IdeaIC14 exists.
   */
  private static void installToLibrary(@NotNull File pluginJar, @NotNull String dirName) {
    if (pluginJar == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (dirName == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    File pluginsDir = new File(ProfilerConfig.userHomeDir, "Library/Application Support/" + dirName);
    File cachesDir = new File(ProfilerConfig.userHomeDir, "Library/Caches/" + dirName);
    installIfCachesExist(pluginJar, pluginsDir, cachesDir);
  }

  /**
   * Does nothing unless cachesDir is an existing directory, so editions that are not installed are
   * ignored. pluginsDir is created before the copy because it may not exist yet.
   */
  private static void installIfCachesExist(@NotNull File pluginJar, @NotNull File pluginsDir, @NotNull File cachesDir) {
    if (pluginJar == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (pluginsDir == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (cachesDir == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (cachesDir.isDirectory()) {
      FileUtils2.makeDirectories(pluginsDir);
      copyPlugin(pluginJar, pluginsDir);
    }
  }
}
