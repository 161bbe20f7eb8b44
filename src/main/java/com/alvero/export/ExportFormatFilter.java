/*
 * Swing file-chooser filter for one export format. It shows directories, so the user can still
 * navigate, and files whose names end with the format's extension, and it labels itself with the
 * format's description.
 */
package com.alvero.export;

import com.alvero.util.FileUtils2;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class ExportFormatFilter extends FileFilter {
  public final ExportFormat format;

  public ExportFormatFilter(ExportFormat format) {
    if (format == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.format = format;
  }

  @Override
  public boolean accept(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return file.isDirectory() || FileUtils2.nameEndsWith(file, getFormatExtension());
  }

  @Override
  public String getDescription() {
    return format.description;
  }

  /**
   * Used when a chosen file name lacks an extension; throws rather than return null.
   */
  public String getFormatExtension() {
    final String result = format.extension;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
