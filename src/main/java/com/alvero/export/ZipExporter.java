/*
 * Packs a directory tree into a zip file whose entry names are paths relative to the directory,
 * each with the given prefix in front. ZipFileVisitor writes the entries as FileUtils2.walkFiles
 * visits them. The stream is closed here, and a close failure is added as suppressed when the walk
 * has already failed.
 */
package com.alvero.export;

import com.alvero.util.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

public final class ZipExporter {

  public static void zipDirectory(File directory, String prefix, File destination) throws IOException {
    if (directory == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (prefix == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (destination == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    String dirname = directory.getAbsolutePath().replace('\\', '/');
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destination));
    Throwable toThrow = null;
    try {
      // Offset just past the directory path and its separator: /tmp/out has length 8, so the
      // offset is 9 and /tmp/out/a.html becomes a.html. The earlier replace keeps the length
      // unchanged, so the offset also fits raw Windows paths.
      int beginIndex = (!dirname.endsWith("/") ? 1 : 0) + dirname.length();
      FileUtils2.walkFiles(directory, new ZipFileVisitor(prefix, beginIndex, zip));
    } catch (Throwable e) {
      toThrow = e;
      throw e;
    } finally {
      if (zip != null) {
        if (toThrow != null) {
          try {
            zip.close();
          } catch (Throwable z) {
            toThrow.addSuppressed(z);
          }
        } else {
          zip.close();
        }
      }
    }
  }
}
