/*
 * Periodic updater that forwards each refresh and its record index, together with the stored
 * database, to the owner's updateLabels; an index of -1 makes the owner show unknown values.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;

import javax.swing.JComponent;

class TotalsUpdater extends PeriodicUpdater<SampleBlock> {
  final SnapshotDatabase telemetry;
  final TelemetryTotalsPanel owner;

  TotalsUpdater(TelemetryTotalsPanel owner,
                RecordSource source,
                JComponent target,
                SnapshotDatabase telemetry) {
    super(source, target);
    this.owner = owner;
    this.telemetry = telemetry;
  }

  @Override
  protected void refresh(int recordIndex) {
    owner.updateLabels(telemetry, recordIndex);
  }
}
