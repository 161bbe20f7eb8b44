/*
 * An array of strings from the event log, kept as passed.
 */
package com.alvero.youmonitor.attributes;

public final class StringArrayAttribute implements Attribute {
  public final String[] values;

  public StringArrayAttribute(String[] values) {
    this.values = values;
  }
}
