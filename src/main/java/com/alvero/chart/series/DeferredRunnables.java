package com.alvero.chart.series;

import com.alvero.util.EdtCheck;

/**
 * Keeps up to two pending Runnable objects until the chart is showing. A headless run, such as
 * the command-line export, never shows the chart, so there they run at once.
 */
final class DeferredRunnables {

  public DeferredRunnables(CurveChart<?> owner) {
    if (owner == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.owner = owner;
  }

  /**
   * Runs the given runnable now if the chart is showing, otherwise keeps it as the first pending one.
   */
  public final void runWhenShowingFirst(Runnable r) {
    if (r == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (owner.isShowing() || EdtCheck.headless) {
      firstPending = null;
      r.run();
    } else {
      firstPending = r;
    }
  }

  /**
   * Runs the given runnable now if the chart is showing, otherwise keeps it as the second pending one.
   */
  public final void runWhenShowingSecond(Runnable r) {
    if (r == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (owner.isShowing() || EdtCheck.headless) {
      secondPending = null;
      r.run();
    } else {
      secondPending = r;
    }
  }

  /**
   * Runs the pending runnables, if any.
   */
  public final void flushPending() {
    // The first slot runs before the second. A slot is cleared only after its runnable returns, so
    // one that throws stays pending.
    if (firstPending != null) {
      firstPending.run();
      firstPending = null;
    }
    if (secondPending != null) {
      secondPending.run();
      secondPending = null;
    }
  }

  private final CurveChart<?> owner;
  private Runnable firstPending, secondPending;
}
