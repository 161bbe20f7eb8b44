/*
 * A preset that builds a non-heap memory usage listener with a 70 percent threshold and zero
 * minimum activation time. Its one action captures an HPROF snapshot.
 */
package com.alvero.n.triggers;

import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.NonHeapMemoryUsageListener;
import com.alvero.probes.triggers.Serialization;
import com.alvero.probes.triggers.actions.CaptureHprofSnapshotAction;

class NonHeapHprofSnapshotPreset extends TriggerPreset {
  NonHeapHprofSnapshotPreset(TriggerEditorPanel triggerEditorPanel,

                                       final String                 name) {
    super(triggerEditorPanel, name);

    myTriggerEditorPanel = triggerEditorPanel;
  }

  @Override
  protected EventListener createListener(){
    NonHeapMemoryUsageListener           listener = new NonHeapMemoryUsageListener();

    // 70 means 70 percent of non-heap usage.
    listener.myUsageThresholdPercent = 70;

    // Duration.ZERO sets no minimum activation period.
    listener.myMinimumTimeToActivate = Duration.ZERO;

    // The action goes in as its serialized form through addAction, not by editing getActions()
    // directly.
    listener.addAction(Serialization.serialize(new CaptureHprofSnapshotAction()));

    return listener;
  }

  final TriggerEditorPanel myTriggerEditorPanel;
}
