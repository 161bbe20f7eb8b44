/*
 * Memoizes compute on the first get. A separate flag marks the computed state, so a null result is
 * cached too and compute is not repeated. There is no synchronization. reset clears both the flag
 * and the value, so the next get recomputes.
 */
package com.alvero.util;

public abstract class Lazy<T> {
  private boolean computed = false;
  private T value;

  protected abstract T compute();

  public final T get() {
    if (!computed) {
      value = compute();
      computed = true;
    }
    return value;
  }

  /**
   * A null value is reported through Asserts.fail; if control returns from it, the
   * IllegalStateException still keeps null from the caller.
   */
  public final T getNonNull() {
    final Object result = get();
    if (result == null) {
      Asserts.fail();
    }
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return (T) result;
  }

  public final void reset() {
    computed = false;
    value = null;
  }
}
