/*
 * Runs a synchronous export of one component to the chosen file on behalf of ExportAction. Formats
 * other than HTML_ZIPPED go straight to ExportAction.exportComponent. HTML_ZIPPED writes plain
 * HTML into a scratch directory, zips that directory to the target file and then deletes the
 * scratch directory.
 */
package com.alvero.actions;

import com.alvero.export.ExportFormat;
import com.alvero.export.ZipExporter;
import com.alvero.util.FileUtils2;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

class ComponentExportTask extends ExportTask {
  final ExportFormat format;
  final File file;
  final Component component;
  final ExportAction exportAction3;

  ComponentExportTask(ExportAction exportAction, ExportFormat exportFormat, File file, Component component) {
    super(exportAction);
    this.exportAction3 = exportAction;
    this.format = exportFormat;
    this.file = file;
    this.component = component;
  }

  @Override public void execute() throws IOException {
    String s;
    if (format == ExportFormat.HTML_ZIPPED) {
      // the HTML is written into a temporary directory which is then zipped
      File file2 = File.createTempFile("html_as_zip", ".tmp");
      // createTempFile only reserves a unique path; deleting it and then making directories at
      // that path turns it into the scratch directory.
      FileUtils2.deleteFile(file2);
      FileUtils2.makeDirectories(file2);
      // If stripExtension turns report.zip into report, the HTML file is report.html and the zip
      // entries go under report/.
      s = FileUtils2.stripExtension(file.getName());
      File file3 = new File(file2, s + ".html");
      ExportAction.exportComponent(component, ExportFormat.HTML, file3);
      ZipExporter.zipDirectory(file2, s + "/", file);
      FileUtils2.deleteRecursively(file2);
      return;
    }
    ExportAction.exportComponent(component, format, file);
  }
}
