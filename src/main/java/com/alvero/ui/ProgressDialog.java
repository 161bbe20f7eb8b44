/*
 * Runs an ActionHandler on a ProgressWorker thread while a ProgressPanel is shown from the event
 * thread. The constructor builds the worker, takes its progress tracker, builds the panel, queues
 * the worker's start and then calls promptWithDefault. When that returns, a RuntimeException
 * recorded by the worker is rethrown unless it is a cancellation. result() reports the panel's
 * result code.
 */
package com.alvero.ui;

import com.alvero.util.CancelledException;
import com.alvero.util.EdtCheck;

import java.awt.EventQueue;

public final class ProgressDialog {
  public ProgressDialog(String title, int flags, ActionHandler actionHandler) {
    this(title, flags, FLAG_NONE, actionHandler);

    if (title == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (actionHandler == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
  }

  public ProgressDialog(String title, int flags, int flags2, ActionHandler actionHandler) {
    if (title == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (actionHandler == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    EdtCheck.check();

    ProgressWorker progressWorker = new ProgressWorker(this, actionHandler);

    worker = progressWorker.getProgressTracker();
    panel = new ProgressPanel(this, flags, flags2);
    // The start is queued rather than called directly, so the worker begins on a later turn of the
    // event queue, after promptWithDefault has been reached.
    EventQueue.invokeLater(progressWorker::start);
    panel.promptWithDefault(title, 300, true);

    RuntimeException thrown = failure;
    if (thrown != null) {
      if (!isCancellation(thrown)) {
        throw thrown;
      }
    }
  }

  final ProgressPanel panel;
  final ProgressTracker worker;
  /**
   * Written by the worker thread and read on the event thread, hence volatile.
   */
  volatile RuntimeException failure;

  /**
   * Walks the cause chain, so a CancelledException wrapped in another exception still counts; a
   * null cause ends the walk.
   */
  private boolean isCancellation(Throwable throwable) {
    return (throwable != null)
        && ((throwable instanceof CancelledException) || (isCancellation(throwable.getCause())));
  }

  public int result() {
    return panel.getResultCode();
  }

  public static final int RESULT_OK = 0;

  public static final int RESULT_CANCELLED = -1;

  public static final int RESULT_STOPPED = 1;

  public static final int RESULT_FAILED = 2;

  public static final int OPTION_NO_HOVER = 1;

  public static final int FLAG_NONE = 0;

  public static final int FLAG_CANCELABLE = 1;

  public static final int FLAG_STOPPABLE = 2;
}
