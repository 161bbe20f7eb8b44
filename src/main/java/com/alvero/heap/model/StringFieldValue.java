/*
 * Shows one named string field of an object as fieldName = "value", reading it through
 * VmObjectReader; getValue returns the same string.
 */
package com.alvero.heap.model;

import com.alvero.hprof.value.ExpressionValue;
import com.alvero.heap.writer.VmObjectReader;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;

class StringFieldValue extends ExpressionValue {

  /**
   * Name passed to the reader and shown in strong colour before the value; fixed at construction.
   */
  final String fieldName;

  protected StringFieldValue(final ClassDescriptor scope, String fieldName) {
    super(scope);
    this.fieldName = fieldName;
  }

  @Override
  public void write(RichLabel text, HeapSnapshot snapshot, int id) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    String value = readString(snapshot, id);
    // When the read gives null, nothing is written, not even the field name.
    if (value == null) {
      return;
    }
    text.setPosition(Spacing.small);
    text.addText(fieldName, StyledColor.STRONG);
    ValueAdapter.writeEquals(text);
    text.append("\"");
    text.append(value);
    text.append("\"");
  }

  public String readString(HeapSnapshot  snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String value = VmObjectReader.readStringField(snapshot, id, fieldName, null, false);
    return value;
  }

  @Override
  public Object getValue(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Passes readString's result through unchecked, so null can come back.
    return readString(snapshot, id);
  }

}
