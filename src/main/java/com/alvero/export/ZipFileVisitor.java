/*
 * Turns each visited directory and file into a zip entry. The entry name is the absolute path cut
 * at the offset, with backslashes turned into slashes and the prefix in front.
 */
package com.alvero.export;

import com.alvero.util.BaseFileVisitor;
import com.alvero.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ZipFileVisitor extends BaseFileVisitor {
  final String prefix;
  final int offset;
  final ZipOutputStream zip;

  public ZipFileVisitor(String prefix, int offset, ZipOutputStream zip) {
    this.prefix = prefix;
    this.offset = offset;
    this.zip = zip;
  }

  /**
   * The offset is a character count into the absolute path, computed by ZipExporter from the root
   * directory.
   */
  private String entryName(File dir) {
    return prefix + dir.getAbsolutePath().substring(offset).replace('\\', '/');
  }

  @Override
  public void visitDirectory(File dir) throws IOException {
    if (dir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A directory becomes an empty entry whose name ends in '/'.
    zip.putNextEntry(new ZipEntry(entryName(dir) + "/"));
    zip.closeEntry();
  }

  @Override
  public void visitFile(File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    zip.putNextEntry(new ZipEntry(entryName(file)));
    // The whole file is read into memory before it is written to the entry.
    byte[] readBytes = FileUtils2.readFileBytes(file);
    zip.write(readBytes);
    zip.closeEntry();
  }
}
