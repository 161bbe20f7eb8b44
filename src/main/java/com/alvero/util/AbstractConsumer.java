package com.alvero.util;

import a.a.cm;

/**
 * execute passes the value to handle and always returns true.
 */
public abstract class AbstractConsumer<T> implements cm<T> {
  protected abstract void handle(T value);

  @Override
  public boolean execute(T value) {
    handle(value);
    return true;
  }
}
