/*
 * Mutable holder where null means unset, as isNull and isSet report.
 */
package com.alvero.util;

public class ObjectRef<T> {
  private T value;

  public ObjectRef() {
    this.value = null;
  }

  public ObjectRef(T value) {
    this.value = value;
  }

  public void setValue(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  /**
   * An unset value is reported through Asserts.fail; if that returns, the IllegalStateException
   * keeps null from reaching the caller.
   */
  public T requireValue() {
    if (value == null) {
      Asserts.fail();
    }
    if (value == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return (T) value;
  }

  public boolean isNull() {
    return value == null;
  }

  public boolean isSet() {
    return value != null;
  }

  @Override
  public String toString() {
    return "ObjRef{" + value + '}';
  }
}
