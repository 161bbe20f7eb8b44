/*
 * Runtime exception that can carry an optional Runnable, set only through the three-argument
 * constructor and read back with getCleanup. All other constructors funnel into that one, which
 * rejects a null message. Any Throwable can be turned into this type with wrap.
 */
package com.alvero.util;

public class CleanupException extends RuntimeException {
  /**
   * Null unless the three-argument constructor was given a Runnable; the other constructors always
   * pass null.
   */
  private final Runnable cleanup;

  public CleanupException(String message) {
    this(message, null, null);
  }

  /**
   * Returns the argument itself when it is already a CleanupException, so wrapping twice does not
   * nest. Otherwise it builds a new one with the cause's message and the cause attached. A cause
   * with a null message is rejected by the three-argument constructor with
   * IllegalArgumentException.
   */
  public static CleanupException wrap(Throwable ex) {
    if (ex == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final CleanupException result;
    if (ex instanceof CleanupException) {
      result = (CleanupException) ex;
      if (result != null) {
        return result;
      }
    } else {
      result = new CleanupException(ex.getMessage(), ex);
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * The null check on the cause can only run after this() has returned, because the delegating
   * call must come first.
   */
  public CleanupException(String message, Throwable th) {
    this(message, th, null);
    if (th == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
  }

  public CleanupException(String message, Throwable th, Runnable cleanup) {
    super(message, th);

    if (message == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.cleanup = cleanup;
  }

  /**
   * The second string becomes the message of a nested CleanupException, which is attached as the
   * cause.
   */
  public CleanupException(String message, String oldStyleUniverseDeathMessage) {
    this(message, new CleanupException(oldStyleUniverseDeathMessage), null);
    if (oldStyleUniverseDeathMessage == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
  }

  public final Runnable getCleanup() {
    return cleanup;
  }
}
