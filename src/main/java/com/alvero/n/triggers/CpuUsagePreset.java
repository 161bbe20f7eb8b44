/*
 * A trigger preset that builds a CPU usage listener with five actions appended in this order:
 * start CPU sampling, wait for the event to finish for up to a Duration of 30, capture a
 * performance snapshot, stop CPU profiling, then sleep for a Duration of 10.
 */
package com.alvero.n.triggers;

import com.alvero.probes.triggers.CpuUsageListener;
import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.actions.CapturePerformanceSnapshotAction;
import com.alvero.probes.triggers.actions.SleepAction;
import com.alvero.probes.triggers.actions.StartCpuSamplingAction;
import com.alvero.probes.triggers.actions.StopCpuProfilingAction;
import com.alvero.probes.triggers.actions.WaitForEventToFinishAction;

class CpuUsagePreset extends TriggerPreset {
  CpuUsagePreset(TriggerEditorPanel triggerEditorPanel,

                        final String       name,

                        final String       description) {
    super(triggerEditorPanel, name, description);

    myTriggerEditorPanel = triggerEditorPanel;
  }

  @Override
  protected EventListener createListener(){
    CpuUsageListener        listener = new CpuUsageListener();

    // Actions go into the list one after another, so sampling is placed before the snapshot
    // capture and stopping comes after it.
    listener.getActions().add(new StartCpuSamplingAction());

    WaitForEventToFinishAction      waitAction = new WaitForEventToFinishAction();

    // The one-argument Duration uses whatever default unit Duration defines. This bounds how long
    // the wait action holds.
    waitAction.myMaxTimeToWait = new Duration(30L);

    listener.getActions().add(waitAction);

    listener.getActions().add(new CapturePerformanceSnapshotAction());

    listener.getActions().add(new StopCpuProfilingAction());

    SleepAction      sleepAction = new SleepAction();

    sleepAction.myDuration = new Duration(10L);

    listener.getActions().add(sleepAction);

    return listener;
  }

  final TriggerEditorPanel myTriggerEditorPanel;
}
