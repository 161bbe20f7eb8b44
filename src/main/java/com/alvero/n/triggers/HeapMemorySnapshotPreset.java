/*
 * A preset that builds a heap memory usage listener with a 70 percent threshold and zero minimum
 * activation time. Its one action captures a memory snapshot.
 */
package com.alvero.n.triggers;

import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.HeapMemoryUsageListener;
import com.alvero.probes.triggers.Serialization;
import com.alvero.probes.triggers.actions.CaptureMemorySnapshotAction;

class HeapMemorySnapshotPreset extends TriggerPreset {
  HeapMemorySnapshotPreset(TriggerEditorPanel triggerEditorPanel,

                                    final String                       name) {
    super(triggerEditorPanel, name);

    myTriggerEditorPanel = triggerEditorPanel;
  }

  @Override
  protected EventListener createListener(){
    HeapMemoryUsageListener           listener = new HeapMemoryUsageListener();

    // 70 means 70 percent of heap usage.
    listener.myUsageThresholdPercent = 70;

    // Duration.ZERO sets no minimum activation period.
    listener.myMinimumTimeToActivate = Duration.ZERO;

    // The action goes in as its serialized form through addAction, the same route the other
    // snapshot presets use.
    listener.addAction(Serialization.serialize(new CaptureMemorySnapshotAction()));

    return listener;
  }

  final TriggerEditorPanel myTriggerEditorPanel;
}
