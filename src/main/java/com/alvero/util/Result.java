/*
 * Boolean box for a lambda's outcome, since captured locals must be effectively final.
 */
package com.alvero.util;

/** A boolean outcome set inside a callback or lambda and read by its caller; false until set. */
public final class Result {
  private boolean value;

  public boolean get() {
    return value;
  }

  public void set(boolean value) {
    this.value = value;
  }
}
