/*
 * Holds a volatile cancel flag shared between the thread that requests a stop through setValue and
 * the worker that polls it through tick.
 */
package com.alvero.util;

/**
 * The stop flag a long task checks on each progress step: once the value is set, tick() throws
 * CancelledException, which ends the task. reset() makes the flag usable for the next task.
 */
public final class Ticker {
  private volatile boolean value;

  public boolean getValue() {
    return value;
  }

  public void setValue(boolean value) {
    this.value = value;
  }

  public void tick() {
    if (value) {
      throw new CancelledException();
    }
  }

  public void reset() {
    value = false;
  }
}
