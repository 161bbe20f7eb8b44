/*
 * Immutable long value whose toString gives the decimal text that Attributes.findString returns.
 */
package com.alvero.youmonitor.attributes;

public final class LongAttribute implements Attribute {
  public final long value;

  public LongAttribute(long value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
