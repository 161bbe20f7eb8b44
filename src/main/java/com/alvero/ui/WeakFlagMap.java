/*
 * Keeps a Boolean per key without keeping the keys alive, because WeakHashMap drops an entry once
 * nothing else references its key.
 */
package com.alvero.ui;

import java.util.WeakHashMap;

class WeakFlagMap<T> {

  private final WeakHashMap<T, Boolean> flags = new WeakHashMap<>();

  public void setFlag(T method, boolean ignored) {
    if (method == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    flags.put(method, ignored);
  }

  /**
   * Null means either no flag was set or the key's entry has been dropped.
   */
  public Boolean getFlag(T method) {
    if (method == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return flags.get(method);
  }

  public void clear() {
    flags.clear();
  }
}
