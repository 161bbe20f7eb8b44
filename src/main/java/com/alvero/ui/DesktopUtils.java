/*
 * Static helpers that first try java.awt.Desktop and otherwise launch a platform command through
 * run, which starts the process without waiting and discards its output. Failures are logged and
 * shown in an error dialog, never thrown to the caller. The REVEAL constants give
 * platform-specific labels for the reveal action. registerDesktopEntry writes a Linux application
 * menu entry that points at this installation.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.setup.AgentLocator;
import com.alvero.util.Dialogs;
import com.alvero.util.Log;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Hands URLs, files and folders to the desktop: the default browser, the application registered
 * for a file, and the file manager. Where Java's Desktop cannot, the platform's own opener is run
 * (xdg-open, open, explorer).
 */
public final class DesktopUtils {
  public static final String REVEAL_ACTION_NAME =
      ProfilerConfig.isMacOs ? "Reveal in _Finder" : ProfilerConfig.isWindows ? "Show in _Explorer" : "Show in _Folder";
  public static final String REVEAL_BUTTON_TEXT = ProfilerConfig.isMacOs ? "Reveal in Finder" : "Open Folder";
  public static final String REVEAL_FILE_LABEL = REVEAL_BUTTON_TEXT;

  private DesktopUtils() {}

  /** Opens a page of the product's site (SiteUrls), e.g. "/docs/". */
  public static void openPath(String path) {
    openUrl(SiteUrls.siteUrl(path));
  }

  public static void openUrl(String url) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
        return;
      }
      // Reached when Desktop or its BROWSE action is unavailable. Any failure in either branch,
      // such as a malformed URI, ends in the catch.
      run(opener(), url);
    } catch (Exception e) {
      Log.info("cannot open " + url + ": " + e);
      Dialogs.showError("Cannot open a web browser. Please open this address by hand:\n" + url);
    }
  }

  public static void openFile(File file) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
        Desktop.getDesktop().open(file);
        return;
      }
      run(opener(), file.getAbsolutePath());
    } catch (Exception e) {
      Log.info("cannot open " + file + ": " + e);
      Dialogs.showError("Cannot open " + file.getAbsolutePath());
    }
  }

  /** Shows the file in the file manager: selected where the platform can, else its folder. */
  public static void revealFile(File file) {
    try {
      if (ProfilerConfig.isMacOs) {
        run("open", "-R", file.getAbsolutePath());
      } else if (ProfilerConfig.isWindows) {
        // Explorer takes /select and the path as a single argument, joined by the comma.
        run("explorer", "/select," + file.getAbsolutePath());
      } else {
        // openFile handles its own errors, so the catch below covers only the macOS and Windows
        // commands.
        File dir = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
        openFile(dir);
      }
    } catch (IOException e) {
      Log.info("cannot reveal " + file + ": " + e);
      Dialogs.showError("Cannot open the folder of " + file.getAbsolutePath());
    }
  }

  /**
   * On Linux, registers the profiler with the desktop's application menu: a .desktop entry in
   * $XDG_DATA_HOME/applications (~/.local/share/applications) that starts bin/profiler.sh of this
   * installation. Written only when missing or pointing at another installation.
   */
  public static void registerDesktopEntry() {
    if (!ProfilerConfig.isLinux) {
      return;
    }
    File script = AgentLocator.resolveInstallFile("bin/profiler.sh");
    if (!script.isFile()) {
      return;
    }
    String dataHome = System.getenv("XDG_DATA_HOME");
    // An unset or empty XDG_DATA_HOME falls back to .local/share under the user's home directory.
    File dir = new File(dataHome != null && !dataHome.isEmpty() ? new File(dataHome) : new File(ProfilerConfig.userHomeDir, ".local/share"), "applications");
    File entry = new File(dir, "alvero-profiler.desktop");
    // %f lets the desktop pass a chosen file to -open, and the script path is quoted so that
    // spaces in it survive.
    String text = "[Desktop Entry]\n"
        + "Type=Application\n"
        + "Name=Java Profiler\n"
        + "Comment=Profile Java applications, open CPU and memory snapshots\n"
        + "Exec=\"" + script.getAbsolutePath() + "\" -open %f\n"
        + "Terminal=false\n"
        + "Categories=Development;Profiling;\n";
    try {
      // An exact match skips the write; any difference, such as another installation path,
      // rewrites the whole file.
      if (entry.isFile() && new String(Files.readAllBytes(entry.toPath()), StandardCharsets.UTF_8).equals(text)) {
        return;
      }
      Files.createDirectories(dir.toPath());
      Files.write(entry.toPath(), text.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      // A failed write is only logged and shows no dialog.
      Log.info("cannot write " + entry + ": " + e);
    }
  }

  private static String opener() {
    return ProfilerConfig.isMacOs ? "open" : ProfilerConfig.isWindows ? "explorer" : "xdg-open";
  }

  private static void run(String... command) throws IOException {
    // Error output is merged into normal output and both are discarded, so a failing command
    // reports nothing; only a failure to start throws.
    new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
  }
}
