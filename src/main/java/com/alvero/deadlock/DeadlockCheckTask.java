/*
 * Scheduler task that reruns DeadlockPanel.checkDeadlocks, passing the inherited fullRepaint flag
 * as the force argument.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;

import javax.swing.JComponent;

class DeadlockCheckTask extends RepaintScheduler<SampleBlock> {

  final DeadlockPanel panel;

  DeadlockCheckTask(DeadlockPanel panel, RecordSource data, JComponent errorHost) {
    super(data, errorHost);
    this.panel = panel;
  }

  @Override
  protected boolean isComponentShowing() {
    return true;
  }

  @Override
  protected void refresh() {
    panel.checkDeadlocks(fullRepaint);
  }

}
