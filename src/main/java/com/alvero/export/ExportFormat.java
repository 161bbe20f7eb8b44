/*
 * Lists the export targets, each with a file extension that includes the leading dot and a
 * readable description naming that extension. Both values are required and are fixed per constant.
 */
package com.alvero.export;

public enum ExportFormat {
  BINARY(".dat", "Binary file (*.dat)"),
  CSV(".csv", "CSV files (*.csv)"),
  HTML(".html", "HTML files (*.html)"),
  HTML_ZIPPED(".zip", "Archived HTML (*.zip)"),
  IMAGE(".png", "Image (*.png)"),
  TXT(".txt", "Text files (*.txt)"),
  XML(".xml", "XML files (*.xml)");

  public final String extension;
  public final String description;

  ExportFormat(String extension, String description) {
    if (extension == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (description == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.extension = extension;
    this.description = description;
  }
}
