/*
 * A preset that builds a heap memory usage listener with a 70 percent threshold and a zero minimum
 * activation time. Its single action captures an HPROF snapshot.
 */
package com.alvero.n.triggers;

import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.HeapMemoryUsageListener;
import com.alvero.probes.triggers.Serialization;
import com.alvero.probes.triggers.actions.CaptureHprofSnapshotAction;

class HeapHprofSnapshotPreset extends TriggerPreset {
  HeapHprofSnapshotPreset(TriggerEditorPanel triggerEditorPanel,

                                    final String                 name) {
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

    // The action is added through its serialized form via addAction, not by inserting the object
    // into getActions().
    listener.addAction(Serialization.serialize(new CaptureHprofSnapshotAction()));

    return listener;
  }

  final TriggerEditorPanel myTriggerEditorPanel;
}
