/*
 * A preset that builds a timer listener with a delay of five minutes, a trigger count setting of
 * -1 and one action that captures a performance snapshot.
 */
package com.alvero.n.triggers;

import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.Serialization;
import com.alvero.probes.triggers.TimerListener;
import com.alvero.probes.triggers.actions.CapturePerformanceSnapshotAction;

class TimerPerformanceSnapshotPreset extends TriggerPreset {
  TimerPerformanceSnapshotPreset(TriggerEditorPanel triggerEditorPanel,

                                            final String                             name) {
    super(triggerEditorPanel, name);

    myTriggerEditorPanel = triggerEditorPanel;
  }

  @Override
  protected EventListener createListener(){
    TimerListener           listener = new TimerListener();

    // Unlike the one-argument Duration used elsewhere, the unit is given explicitly here as
    // MINUTES.
    listener.myDelay = new Duration(5L, Duration.Unit.MINUTES);

    listener.myMaxTriggerCount = -1;

    // Unlike the CPU usage preset, which adds the action object to getActions(), this preset hands
    // over its serialized form through addAction.
    listener.addAction(Serialization.serialize(new CapturePerformanceSnapshotAction()));

    return listener;
  }

  final TriggerEditorPanel myTriggerEditorPanel;
}
