/*
 * Picks one temporary directory per JVM and creates, lists and prunes files in it. getTempDir
 * resolves and caches the directory, and createTempFile, listTempFiles and cleanupStaleTempFiles
 * all go through it, so the first successful call fixes the location for the rest of the run.
 * Stale files are found by their "ydomc_" prefix through listTempFiles and judged by last-modified
 * time.
 */
package com.alvero.util;

import com.alvero.ProfilerConfig;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * creates and lists temporary files; files created here are removed when the JVM exits. The
 * directory is the one set by -Dyk.tmp.dir when given, else /tmp where writable, else the
 * profiler's own directory.
 */
public final class TempDirs {
  /** The directory configured with -Dyk.tmp.dir, or "" when none is set. */
  public static final String tmpDir = System.getProperty("yk.tmp.dir", "");

  /** Files of the dominator computation ("ydomc_" names) older than this are left from a run that ended abnormally. */
  private static final long STALE_AGE_MS = 24L * 60 * 60 * 1000;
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
      // The same prefix and number always map to the same file, so callers need distinct numbers
      // to get distinct files.
      final File tmpFile = new File(getTempDir(), prefix + number);
      // The boolean result is ignored, and an IOException or SecurityException here ends in the
      // catch below.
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
    File[] files;
    try {
      // listFiles returns null when the directory cannot be read, so both that case and an
      // IOException from getTempDir give an empty result.
      files = getTempDir().listFiles(new PrefixFileFilter(prefix));
    } catch (IOException e) {
      files = null;
    }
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
   * throws, and the next call tries again. A configured directory is created when missing, and
   * one that cannot be written to fails with IOException.
   */
  public static File getTempDir() throws IOException {
    if (tempDir == null) {
      if (!tmpDir.isEmpty()) {
        File configured = new File(tmpDir);
        // The mkdirs result is not checked; the isDirectory and canWrite tests decide, which also
        // covers a directory that already existed.
        configured.mkdirs();
        if (!configured.isDirectory() || !configured.canWrite()) {
          throw new IOException("Cannot write to the temporary directory " + tmpDir + " set with -Dyk.tmp.dir");
        }
        tempDir = configured;
        return tempDir;
      }
      File preferableDir = null;
      // prefer a writable /tmp on non-Windows systems
      if (!ProfilerConfig.isWindows) {
        File tmp = new File("/tmp");
        if (tmp.isDirectory() && tmp.canWrite()) {
          preferableDir = tmp;
        }
      }

      // On Windows or without a writable /tmp this uses ProfilerConfig.yjpDir; a null there
      // reaches the exception at the end.
      tempDir = preferableDir != null ? preferableDir : ProfilerConfig.yjpDir;
      if (tempDir != null) {
        return tempDir;
      }
    } else {
      return tempDir;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /** Deletes the dominator computation's temporary files that a run which ended abnormally left behind. */
  public static void cleanupStaleTempFiles() {
    long now = System.currentTimeMillis();
    for (File file : listTempFiles("ydomc_")) {
      // Example: a file modified 25 hours ago exceeds the 24-hour limit and is deleted, while one
      // 23 hours old is kept; a failed delete is ignored.
      if (now - file.lastModified() > STALE_AGE_MS) {
        file.delete();
      }
    }
  }
}
