/*
 * Writes a chart image for ExportAction inside its progress dialog. execute passes the chart, the
 * target file and the chosen ImageSize to ExportAction.writeImageFile.
 */
package com.alvero.actions;

import com.alvero.chart.series.CurveChart;
import com.alvero.export.ImageSize;

import java.io.File;
import java.io.IOException;

class ImageExportTask extends ExportTask {
  final CurveChart component;
  final File file;
  /**
   * Holds the ImageSize returned by ImageExporter.showOptions.
   */
  final ImageSize renderer;
  final ExportAction exportAction2;

  ImageExportTask(ExportAction exportAction, CurveChart curveChart, File file, ImageSize renderer) {
    super(exportAction);
    this.exportAction2 = exportAction;
    this.component = curveChart;
    this.file = file;
    this.renderer = renderer;
  }

  @Override public void execute() throws IOException {
    ExportAction.writeImageFile(component, file, renderer);
  }
}
