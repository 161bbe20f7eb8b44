/*
 * Boolean value with only two instances: the constructor is private and of returns TRUE or FALSE,
 * so instances can be compared with ==.
 */
package com.alvero.youmonitor.attributes;

public final class BooleanAttribute implements Attribute {
  public static final BooleanAttribute TRUE = new BooleanAttribute(true);
  public static final BooleanAttribute FALSE = new BooleanAttribute(false);

  public final boolean value;

  private BooleanAttribute(boolean value) {
    this.value = value;
  }

  public static BooleanAttribute of(boolean value) {
    return value ? TRUE : FALSE;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
