package com.alvero.util;

import com.alvero.ProfilerConfig;
import java.io.File;
import java.util.ArrayList;

/**
 * creates and lists temporary files; files created here are removed when the JVM exits.
 */
public final class TempFiles {
  public static final String IDE_DIR_NAME = ".yjp_ide";
  public static final String UI_FILE_PREFIX = ".yjp_ui_20161012_";

  /**
   * the name is prefix plus number, so "log" and 3 give "log3". An existing file is reused, and
   * any failure yields null rather than an exception.
   */
  public static File createTempFile(String prefix, int number) {
    if (prefix == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    try {
      final File tmpFile = new File(getTempDir(), prefix + number);
      tmpFile.createNewFile();
      tmpFile.deleteOnExit();
      return tmpFile;
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * only regular files directly in the temp directory whose names start with prefix; a directory
   * that cannot be listed yields an empty array.
   */
  public static File[] listTempFiles(String prefix) {
    final File[] files = getTempDir().listFiles(new PrefixFileFilter(prefix));
    final ArrayList<File> filesList = new ArrayList<File>();
    if (files != null) {
      for (final File file : files) {
        if (file.isFile()) {
          filesList.add(file);
        }
      }
    }
    return filesList.toArray(new File[0]);
  }

  private static File tempDir;

  /**
   * the first non-null result is cached in a static field without synchronization; a null result
   * throws, and the next call tries again.
   */
  public static File getTempDir() {
    if (tempDir == null) {
      File preferableDir = null;
      // prefer a writable /tmp on non-Windows systems
      if (!ProfilerConfig.isWindows) {
        File tmp = new File("/tmp");
        if (tmp.isDirectory() && tmp.canWrite()) {
          preferableDir = tmp;
        }
      }

      tempDir = FileFilters.resolveDirectory(preferableDir, ProfilerConfig.yjpDir);
      if (tempDir != null) {
        return tempDir;
      }
    } else {
      return tempDir;
    }
    throw new IllegalStateException("Method must not return null");
  }
}
