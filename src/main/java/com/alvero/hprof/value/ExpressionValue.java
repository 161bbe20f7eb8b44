/*
 * Turns a heap object into a Java value through the subclass's getValue, then derives label text
 * and sort keys from that value's toString. write, getComparable and toText all go through
 * getValue, so a subclass only has to rebuild the value, and a null value becomes the empty
 * string. readAs lets one value type decode a referenced object through the ExpressionValue
 * attached to that object's class. It returns null when the id is zero, when the class has no such
 * adapter, or when the value has another type.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.ValueAdapter;
import com.alvero.ui.RichLabel;

/**
 * Base for object types whose content getValue rebuilds into a Java value. Text and sorting are
 * derived from that value.
 */
public abstract class ExpressionValue<T> extends ValueAdapter {
  public ExpressionValue(ClassDescriptor description) {
    super(description);
  }

  @Override
  public void write(RichLabel label, HeapSnapshot snapshot, int objectId) {
    if (label == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    String text = toText(snapshot, objectId);
    // Empty text writes nothing, so a null value leaves the label untouched.
    if (text.isEmpty()) {
      return;
    }
    writeField(label, text);
  }

  public abstract T getValue(HeapSnapshot snapshot, int objectId);

  @Override
  public Comparable getComparable(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Sorting compares text, so values order as strings; for example "10" sorts before "9".
    String result = toText(snapshot, objectId);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public String toText(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Object value = getValue(snapshot, objectId);
    if (value == null) {
      value = "";
    }
    String result = value.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static <T> T readAs(HeapSnapshot snapshot, int objectId, Class<T> clazz) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (clazz == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // Id zero is treated as no object, and nothing is looked up.
    if (objectId == 0) {
      return null;
    }
    // The adapter attached to the object's class decides how the value is rebuilt; readAs never
    // builds the value itself.
    ValueAdapter valueType = snapshot.getClassOfObject(objectId).getAnnotations();
    if (!(valueType instanceof ExpressionValue)) {
      return null;
    }
    ExpressionValue expressionValue = (ExpressionValue) valueType;
    Object typedValue = expressionValue.getValue(snapshot, objectId);
    // A value of the wrong type gives null rather than a ClassCastException, for example when
    // asking for a ZoneOffset from an object that decodes to a LocalTime.
    if (clazz.isInstance(typedValue)) {
      return clazz.cast(typedValue);
    }
    return null;
  }
}
