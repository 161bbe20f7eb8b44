/*
 * Base class for a boolean that subclasses supply through compute(); get and invalidate use no
 * locking.
 */
package com.alvero.util;

/** A lazily computed flag: get() computes it on first use and keeps it until invalidate(). */
public abstract class CachedFlag {
  private boolean valid;
  private boolean value;

  protected abstract boolean compute();

  public final boolean get() {
    if (!valid) {
      // If compute() throws, valid stays false and the next get() calls it again.
      value = compute();
      valid = true;
    }
    return value;
  }

  public final void invalidate() {
    valid = false;
  }
}
