/*
 * Applies a downloaded update at startup, driven by the marker that UpdateMarker persists.
 * applyPendingUpdate reads the marker, rewrites it as launched and checks the archive's SHA-256
 * before unpacking it beside itself. On Windows it then hands over to a bundled installer;
 * elsewhere it copies the unpacked tree over the installation and relaunches. Every failure goes
 * through fail, which logs it, stores failureReason and returns false. The next start sees the
 * launched marker and only removes leftovers, so each update is tried once.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.license.License;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.ProcessCommand;
import com.alvero.setup.ProcessResult;
import com.alvero.setup.Version;
import com.alvero.util.Asserts;
import com.alvero.util.BaseFileVisitor;
import com.alvero.util.Digests;
import com.alvero.util.FileUtils;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;
import com.alvero.util.Assertions;
import com.alvero.util.TypedStringHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public final class UpdateInstaller {
  /**
   * Keeps markers apart per product and version: a major.minor of "3.2" gives the suffix "3_2",
   * and source builds use a fixed suffix.
   */
  static final String INSTALL_KEY = License.getProductCode() + "_" + (Version.isSourceBuild() ? "2019_1" : Version.CURRENT_VERSION.getMajorMinor().replace('.', '_'));

  @Nullable
  static String failureReason;

  /**
   * Every exception, unchecked ones included, is rethrown as an IOException naming both paths.
   */
  static void copyFile(@NotNull final File source, @NotNull final File target) throws IOException {
    try {
      Files.copy(source.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
    } catch (Exception e) {
      throw new IOException("Failed to copy " + source + " to " + target, e);
    }
  }

  /**
   * A missing file or any hashing error counts as a mismatch, so callers get false rather than an
   * exception.
   */
  public static boolean verifyChecksum(@NotNull File f, @NotNull String checksum) {
    if (!f.exists()) return false;
    try {
      return Digests.sha256File(f).equals(checksum);
    } catch (Exception e) {
      Log.error(e);
      return false;
    }
  }

  public static InputStream openUrl(@NotNull final String spec) throws IOException {
    try {
      return new URL(spec).openStream();
    } catch (FileNotFoundException e) {
      throw e;
    } catch (IOException e) {
      // Other I/O failures on an https spec are retried once with only the scheme changed to http;
      // a failure of that retry propagates.
      if (spec.startsWith("https:")) return new URL("http:" + StringUtils.removePrefix(spec, "https:")).openStream();

      throw e;
    }
  }

  @NotNull
  public static String resolvePath(@NotNull String value) {
    return value.startsWith("/") ? SiteUrls.siteUrl(value) : value;
  }

  @NotNull
  public static byte[] readBytes(@NotNull String urlOrPath) throws IOException {
    try (InputStream openStream = new BufferedInputStream(openUrl(urlOrPath))) {
      return FileUtils2.readAllBytes(openStream);
    }
  }

  static void log(@NotNull String message) {
    Log.info(message);
  }

  /**
   * Returning false lets callers write return fail(...) as their own result.
   */
  private static boolean fail(@NotNull String reason, @Nullable Throwable cause) {
    Log.error("[update installer]: update failed: " + reason, cause);
    failureReason = reason;
    return false;
  }

  /**
   * Returns true if the update installer or the updated application has been launched.
   */
  public static boolean applyPendingUpdate() {
    final UpdateMarker marker = UpdateMarker.load();
    if (marker == null) {
      log("no update scheduled - nothing to do");
      return false;
    }


    final File archiveFile = new File(marker.file);
    // The unpack target sits next to the archive, named by the archive's name with its extension
    // stripped.
    final File extractDir = new File(archiveFile.getParentFile(), FileUtils2.stripExtension(archiveFile.getName()));
    // A launched marker means the previous process already ran or attempted this update. Only
    // leftovers are removed here; off Windows, the cleanup given to replaceInstallation deletes
    // the extracted files before the relaunch.
    if (marker.launched) {
      log("update has been applied right before starting this instance");
      if (ProfilerConfig.isWindows) {
        log("cleanup: deleting " + extractDir);
        FileUtils2.deleteRecursively(extractDir);
        log("cleanup: deleting " + archiveFile);
        FileUtils2.deleteFile(archiveFile);
      }

      final File markerFile = UpdateMarker.markerFile();
      log("cleanup: deleting " + markerFile);
      FileUtils2.deleteFile(markerFile);

      return false;
    }

    log("starting...");

    // Saved before any check or unpacking, so a failure or crash from here on is not retried; the
    // next start takes the cleanup branch instead.
    new UpdateMarker(marker.file, marker.checksum, true).save(); // mark as "already applied"

    if (!verifyChecksum(archiveFile, marker.checksum)) {
      return fail("invalid checksum of " + marker.file, null);
    }

    JFrame progressFrame = createProgressFrame("Unpacking update archive...");
    try {
      log("will unpack " + archiveFile + " to " + extractDir);
      try {
        // Windows unpacks in process; other systems run the external unzip tool, which can restore
        // Unix permissions stored in the archive.
        if (ProfilerConfig.isWindows) {
          unzipArchive(archiveFile, extractDir);
        } else {
          unpackWithUnzip(archiveFile, extractDir);
        }
      } catch (Throwable e) {
        return fail("could not unpack archive " + marker.file, e);
      }
    } finally {
      progressFrame.setVisible(false);
    }

    // The Windows installer returns true as soon as it is started. Elsewhere the cleanup below
    // runs only after a successful copy and before the relaunch.
    if (ProfilerConfig.isWindows) {
      return launchInstaller(extractDir);
    }

    return replaceInstallation(extractDir, () -> {
      String dir = extractDir.getAbsolutePath();
      log("cleanup: deleting " + dir);
      new ProcessCommand("rm", "-rf", dir).executeSafely();

      log("cleanup: deleting " + archiveFile);
      FileUtils2.deleteFile(archiveFile);
    });
  }

  /**
   * Copies the current JRE into res/jre64 of the extracted update when the update lacks one. It
   * then starts the installer through cmd.exe from the extracted directory without waiting for it.
   */
  private static boolean launchInstaller(@NotNull File extractDir) {
    if (!ProfilerConfig.isWindows) Asserts.fail();


    JFrame progressFrame = createProgressFrame("Copying files...");

    File jreDir = new File(extractDir, "res");
    try {
      final String errorMessage = copyJre(AgentLocator.resolveInstallFile("jre64"), new File(jreDir, "jre64"));
      if (errorMessage != null) return fail(errorMessage, null);
    } finally {
      progressFrame.setVisible(false);
    }

    File installer = new File(extractDir, "AcmesoftUpdate.exe");
    progressFrame = createProgressFrame("Launching update installer...");
    try {
      ProcessCommand cmd = new ProcessCommand("cmd.exe", "/c", installer.getAbsolutePath());
      cmd.setDirectory(installer.getParentFile());
      cmd.executeAsync();
    } catch (Exception e) {
      return fail("failed to launch the installer " + installer, e);
    } finally {
      progressFrame.setVisible(false);
    }

    return true;
  }

  private static boolean replaceInstallation(@NotNull File extractDir, @NotNull Runnable deleteTempFiles) {
    // The archive is expected to contain a single directory
    File[] files = extractDir.listFiles();
    // listFiles gives null when extractDir is not a readable directory; zero entries or several
    // are both rejected.
    if (files == null) return fail("cannot list the directory " + extractDir, null);
    if (files.length != 1) return fail("unexpected content of the directory " + extractDir + ":\n" + Arrays.asList(files), null);

    File profilerApp = files[0];
    if (!profilerApp.isDirectory()) return fail("invalid update content: not a directory: " + profilerApp, null);

    JFrame progressFrame = createProgressFrame("Updating files...");

    try {
      String errorMessage;
      File dest;
      if (ProfilerConfig.isMacOs) {
        final String installDirPath = FileUtils2.directoryPath(AgentLocator.getInstallDir());
        // On macOS the copy targets the bundle root, so "/Apps/P.app/Contents/Resources/" becomes
        // "/Apps/P.app".
        if (!installDirPath.endsWith(".app/Contents/Resources/")) return fail("not a Mac OS application directory: " + installDirPath, null);
        dest = new File(StringUtils.removeSuffix(installDirPath, "/Contents/Resources/"));
      } else {
        dest = AgentLocator.getInstallDir();
      }
      errorMessage = copyTree(profilerApp, dest);
      if (errorMessage != null) return fail(errorMessage, null);
    } finally {
      progressFrame.setVisible(false);
    }

    deleteTempFiles.run();


    progressFrame = createProgressFrame("Launching application...");
    // Set by restartApplication before the process starts, so a launch failure can name the
    // executable.
    TypedStringHolder executablePath = new TypedStringHolder();
    try {
      restartApplication(executablePath);
    } catch (Throwable e) {
      return fail("failed to launch " + executablePath.getValue(), e);
    } finally {
      progressFrame.setVisible(false);
    }

    return true;
  }

  /**
   * Returns an error message or null; null also covers a JRE already in the update and one missing
   * from the current installation, which is only logged.
   */
  private static String copyJre(@NotNull File currentJreDir, @NotNull File destJreDir) {
    if (destJreDir.exists()) {
      log("jre bundled: " + destJreDir);
      return null;
    }

    if (currentJreDir.exists()) {
      return copyTree(currentJreDir, destJreDir);
    }

    log("warning: jre not bundled (" + destJreDir + ") and does not exist in current installation (" + currentJreDir + ")");
    return null;
  }


  static boolean createDirectory(File file) {
    return makeDirectory(file);
  }

  /**
   * Reports failure as a returned message, with the cause logged, instead of throwing.
   */
  private static String copyTree(@NotNull File sourceDir, @NotNull File destDir) {
    final String sourceDirPath = FileUtils2.directoryPath(sourceDir);
    final String destDirPath = FileUtils2.directoryPath(destDir);
    // Both roots are normalised by directoryPath and the walk starts from the normalised source,
    // so visited paths begin with the prefix TreeCopier strips.
    final BaseFileVisitor visitor = new TreeCopier(destDirPath, sourceDirPath);

    log("will copy from " + sourceDir + " to " + destDir);


    // The result is ignored because mkdirs reports false for a directory that already exists, the
    // usual case when copying over an installation.
    makeDirectory(destDir);


    try {
      FileUtils2.walkFiles(new File(sourceDirPath), visitor);
    } catch (IOException e) {
      final String errorMessage = "could not copy " + sourceDir + " to " + destDir;
      Log.error("[update installer]: " + errorMessage, e);
      return errorMessage;
    }

    log("copy done");
    return null;
  }

  private static void unzipArchive(@NotNull File zipFile, @NotNull File targetDir) throws IOException {
    try (ZipFile zf = new ZipFile(zipFile)) {
      final String targetPath = targetDir.getCanonicalPath();
      // Canonical paths resolve ".." and links, so each entry is checked where it will really
      // land. The trailing separator stops a sibling such as "/t/out2" from matching target
      // "/t/out". An entry resolving to the target itself is allowed; any other outside entry
      // aborts the unpack.
      final String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;
      Enumeration<? extends ZipEntry> entries = zf.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        String name = entry.getName();
        File file = new File(targetDir, name);
        final String filePath = file.getCanonicalPath();
        if (!filePath.equals(targetPath) && !filePath.startsWith(targetPrefix)) {
          throw new IOException("Entry is outside of the target directory: " + name);
        }
        if (entry.isDirectory()) {
          makeDirectory(file);
        } else {
          try (InputStream in = new BufferedInputStream(zf.getInputStream(entry))) {
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
              FileUtils.copy(in, out);
            }
          }
        }
      }
    }
  }

  private static void unpackWithUnzip(@NotNull File zipFile, @NotNull File targetDir) throws Exception {
    {
      // Clears any earlier unpack so stale files cannot mix with the new content; rm's result is
      // unused, so the existence check decides.
      new ProcessCommand("rm", "-rf", targetDir.getAbsolutePath()).executeSafely();
      if (targetDir.exists()) {
        throw new Exception("Failed to remove existing directory " + targetDir);
      }
    }

    if (!makeDirectory(targetDir)) {
      throw new Exception("Failed to create directory " + targetDir);
    }

    // -o overwrites without prompting, so unzip never waits for input; any nonzero exit fails the
    // unpack.
    ProcessCommand command = new ProcessCommand("unzip", "-o", zipFile.getAbsolutePath(), "-d", targetDir.getAbsolutePath());
    ProcessResult result = command.executeSafely();
    if (result.exitCode != 0) {
      throw new Exception("Unzip failed: " + result.describe());
    }
  }

  /**
   * Shows the window at once and returns it; callers hide it in a finally block. The user cannot
   * close it, and it is at least 380 pixels wide.
   */
  private static JFrame createProgressFrame(@NotNull String text) {
    JFrame frame = new JFrame();
    {
      frame.setTitle("Acmesoft Update");
      frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

      JPanel container = new JPanel(new BorderLayout());
      container.add(new JLabel(text));
      container.setBorder(new EmptyBorder(20, 50, 20, 50));
      Dimension d = container.getPreferredSize();
      container.setPreferredSize(new Dimension(Math.max(d.width, 380), d.height));

      frame.setContentPane(container);
      frame.setIconImage(Icons.productLogo.getImage());
      frame.pack();
      frame.setLocationRelativeTo(null); // Centered on screen
      frame.setVisible(true);
    }
    return frame;
  }

  /**
   * Records the launcher path, then starts it asynchronously from the user's home directory.
   * Windows runs the executable without arguments; other systems pass -restart_for_update to the
   * script and wait one second before returning.
   */
  public static void restartApplication(final @NotNull TypedStringHolder executablePath) {
    String path;
    ProcessCommand cmd;
    if (ProfilerConfig.isWindows) {
      path = AgentLocator.resolveInstallPath("bin\\profiler.exe");
      cmd = new ProcessCommand(path);
    } else {
      path = AgentLocator.resolveInstallPath("bin/profiler.sh");
      cmd = new ProcessCommand(path, "-restart_for_update");
    }
    executablePath.setValue(path);

    cmd.setDirectory(ProfilerConfig.userHomeDir);
    cmd.executeAsync();

    if (!ProfilerConfig.isWindows) {
      Assertions.sleep(1000L);
    }
  }

  /**
   * mkdirs also returns false for an existing directory, so on failure the path's state is logged
   * to tell the cases apart.
   */
  private static boolean makeDirectory(@NotNull File file) {
    boolean result = file.mkdirs();
    log("mkdir: " + file + " " + result);
    if (!result) {
      log("  exists(): " + file.exists());
      log("  isDirectory(): " + file.isDirectory());
      log("  isFile(): " + file.isFile());
    }
    return result;
  }
}
