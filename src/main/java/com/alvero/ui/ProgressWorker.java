/*
 * Thread that runs the dialog's task with the progress tracker, then reports 0 on normal return or
 * 2 after a RuntimeException.
 */
package com.alvero.ui;

import com.alvero.NamedThread;
import com.alvero.n.menu.MainFrameManager;

import java.awt.EventQueue;

final class ProgressWorker extends NamedThread {
  public ProgressWorker(ProgressDialog owner, ActionHandler task) {
    super("YJP-IProgressIndicator");
    if (task == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.owner = owner;
    this.task = task;
  }

  private final ActionHandler task;
  final ProgressDialog owner;

  @Override
  public void run() {
    try {
      task.run(getProgressTracker());
      reportState(ProgressDialog.RESULT_OK);
    } catch (RuntimeException e) {
      // The failure is stored before the panel is closed, so the dialog's constructor finds it
      // when its prompt returns.
      owner.failure = e;
      reportState(ProgressDialog.RESULT_FAILED);
    }
  }

  private void reportState(int state) {
    // closes the progress panel on the event thread, if it is still shown
    EventQueue.invokeLater(
        () -> {
          // A panel already closed by Stop or Cancel keeps its result instead of being
          // overwritten.
          if (MainFrameManager.getInstance()
              .getMainFrame()
              .getLifecycleListener()
              .contains(owner.panel)) {
            owner.panel.setResultCode(state);
          }
        });
  }
}
