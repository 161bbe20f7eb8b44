/*
 * Defines an export step that ExportAction creates and runs through execute.
 */
package com.alvero.actions;

import java.io.IOException;

abstract class ExportTask {
  final ExportAction exportAction;

  ExportTask(ExportAction exportAction) {
    this.exportAction = exportAction;
  }

  public abstract void execute() throws IOException;
}
