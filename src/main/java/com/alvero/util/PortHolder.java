/*
 * Holds a plain int that starts at 0 with the no-argument constructor; set and increment have no
 * synchronization.
 */
package com.alvero.util;

/** A mutable int, e.g. a port parsed by a helper or a counter updated inside a lambda. */
public final class PortHolder {
  private int value;

  public PortHolder() {
  }

  public PortHolder(int value) {
    this.value = value;
  }

  public int get() {
    return value;
  }

  public void set(int value) {
    this.value = value;
  }

  public void increment() {
    value++;
  }
}
