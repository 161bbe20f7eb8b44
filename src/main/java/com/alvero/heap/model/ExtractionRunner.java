/*
 * Opens the performance snapshot that the inherited extraction produces, using OpenSnapshotAction.
 * The callback passed to the constructor is handed on so it runs once the opened snapshot is
 * ready.
 */
package com.alvero.heap.model;

import com.alvero.actions.OpenSnapshotAction;
import com.alvero.snapshot.SnapshotHeader;

import java.io.File;

final class ExtractionRunner extends SnapshotConverter {
  final Runnable onComplete;

  public ExtractionRunner(File snapshotFile, SnapshotHeader snapshotHeader,
                          Runnable onComplete) {
    super(snapshotFile, snapshotHeader);
    this.onComplete = onComplete;
  }

  @Override
  protected void onExtracted(File perfSnapshot) {
    if (perfSnapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    OpenSnapshotAction.openSnapshotWithCallback(perfSnapshot, onComplete);
  }
}
