/*
 * Names an enum constant by searching, from the value's class up through its super classes, for
 * the static reference slot that holds the value. write adds nothing when a matching slot has no
 * field name; getEnumName, toText and getComparable turn that null into an empty string.
 */
package com.alvero.heap.model;

import com.alvero.deobfuscator.FieldName;
import com.alvero.ui.RichLabel;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

class EnumValue extends ValueAdapter implements EnumMarker {
  protected EnumValue(ClassDescriptor view) {
    super(view);
  }

  @Override
  public void write(@NotNull RichLabel label, @NotNull HeapSnapshot snapshot, int valueId) {
    String value = findEnumName(snapshot, valueId);
    if (value == null) {
      return;
    }

    writeField(label, value);
  }

  @NotNull
  public String getEnumName(@NotNull HeapSnapshot snapshot, int valueId) {
    String result = StringUtils.nullToEmpty(findEnumName(snapshot, valueId));
    return result;
  }

  @Override
  @NotNull
  public String toText(@NotNull HeapSnapshot snapshot, int valueId) {
    String result = StringUtils.nullToEmpty(findEnumName(snapshot, valueId));
    return result;
  }

  private String findEnumName(HeapSnapshot snapshot, int valueId) {
    ClassDescriptor descriptor = view;
    int enumId = snapshot.getDominator(valueId);
    do {
      int fieldCount = descriptor.getFieldCount();
      for (int i = 0; i < fieldCount; i++) {
        // Static reference i sits at slot 5 + i of enumId; a hit returns that field's name, or
        // null when the descriptor has none.
        if (snapshot.getReference(enumId, 5 + i) == valueId) {
          FieldName field = descriptor.getStaticField(i);
          return field != null ? field.getName() : null;
        }
      }
      enumId = descriptor.getSuperIndex();
      descriptor = snapshot.getClass(enumId);
    } while (enumId > 0);
    // No match in any class of the chain gives an empty string, not null.
    return "";
  }

  @Override
  @NotNull
  public Comparable getComparable(@NotNull HeapSnapshot snapshot, int valueId) {
    String result = getEnumName(snapshot, valueId);
    return result;
  }
}
