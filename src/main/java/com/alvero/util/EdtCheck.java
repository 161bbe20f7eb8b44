/*
 * Guard that Swing code calls to fail fast when it runs off the event dispatch thread, with a
 * global switch for runs without a UI.
 */
package com.alvero.util;

import java.awt.EventQueue;

/**
 * Checks that Swing work runs on the event dispatch thread. In headless runs (no UI workspace,
 * command-line export, tests) components are built on other threads and the check is off.
 */
public final class EdtCheck {
  /** Set when the program runs without its UI; several components then skip UI-only work. */
  public static volatile boolean headless;

  private EdtCheck() {
  }

  /** Throws unless called on the event dispatch thread or in a headless run. */
  public static void check() {
    // headless is volatile, so a change made on one thread is seen by the next check on any other;
    // the exception names the calling thread.
    if (!headless && !EventQueue.isDispatchThread()) {
      throw new IllegalStateException("Must be called on the event dispatch thread, not on " + Thread.currentThread().getName());
    }
  }
}
