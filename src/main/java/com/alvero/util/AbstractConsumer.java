/*
 * Adapts ObjectProcedure so subclasses only implement handle; execute always returns true, so
 * iteration never stops early.
 */
package com.alvero.util;

import com.alvero.util.collections.ObjectProcedure;


public abstract class AbstractConsumer<T> implements ObjectProcedure<T> {
  protected abstract void handle(T value);

  @Override
  public boolean execute(T value) {
    handle(value);
    return true;
  }
}
