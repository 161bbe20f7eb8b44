/*
 * Text value whose toString returns the text itself, which findString and MapAttribute copy out.
 */
package com.alvero.youmonitor.attributes;

public final class StringAttribute implements Attribute {
  public final String value;

  public StringAttribute(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }
}
