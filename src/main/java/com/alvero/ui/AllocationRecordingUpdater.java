/*
 * Refresher over SampleBlock records that, on each refresh, sets a busy spinner spinning exactly
 * when the controller's cached profiling status reports allocation recording.
 */
package com.alvero.ui;

import com.alvero.api.ControllerImpl;
import com.alvero.api.ProfilingModesExt;
import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;
import com.alvero.deadlock.RepaintScheduler;

import javax.swing.JComponent;

class AllocationRecordingUpdater extends RepaintScheduler<SampleBlock> {
  final BusySpinner recorder;
  final ControllerImpl controller;
  final AllocationRecordingPage parent;

  AllocationRecordingUpdater(
      AllocationRecordingPage parent,
      RecordSource source,
      JComponent component,
      BusySpinner recorder,
      ControllerImpl controller) {
    super(source, component);
    this.recorder = recorder;
    this.controller = controller;
    this.parent = parent;
  }

  @Override
  protected void refresh() {
    // The cached status is read again on every refresh, so the spinner stops by itself once the
    // mode is switched off.
    this.recorder.setSpinning(ProfilingModesExt.isAllocationRecording(
        this.controller.getStatusCached()));
  }
}
