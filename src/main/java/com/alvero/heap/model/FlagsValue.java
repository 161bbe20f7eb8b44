/*
 * Shows a flags-style enum value as the names of its constants. The value__ field of the object is
 * matched against each constant read from the class, first for an exact match and otherwise bit by
 * bit, falling back to the number itself.
 */
package com.alvero.heap.model;

import com.alvero.deadlock.Formats;
import com.alvero.ui.RichLabel;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

public class FlagsValue extends ValueAdapter implements EnumMarker {
  final int valueIndex;

  protected FlagsValue(ClassDescriptor view) {
    super(view);
    this.valueIndex = view.getPrimitiveFieldIndex("value__");
  }

  @Override
  public void write(@NotNull RichLabel label, @NotNull HeapSnapshot snapshot, int valueId) {
    String value = readFlagValue(snapshot, valueId);
    if (value == null) {
      return;
    }
    writeField(label, value);
  }

  @NotNull
  public String getEnumString(@NotNull HeapSnapshot snapshot, int valueId) {
    String result = StringUtils.nullToEmpty(readFlagValue(snapshot, valueId));
    return result;
  }

  @Override
  @NotNull
  public String toText(@NotNull HeapSnapshot snapshot, int valueId) {
    String result = StringUtils.nullToEmpty(readFlagValue(snapshot, valueId));
    return result;
  }

  private String readFlagValue(HeapSnapshot snapshot, int valueId) {
    // Without value__ the result is an empty string. Constants are read from the class of the
    // value (getDominator gives the class id).
    return (valueIndex == -1) ? "" : combineFlags(snapshot, snapshot.readPrimitiveField(valueId, valueIndex), snapshot.getDominator(valueId));
  }

  /**
   * Here valueId is the id whose fields hold the constants. An exact match wins at once; otherwise
   * each nonzero constant whose bits are all set in value is added. E.g. constants A=1, B=2, C=4
   * and value 3 give "A | B"; value 8 gives the formatted number 8.
   */
  public String combineFlags(HeapSnapshot snapshot, long value, int valueId) {
    int fieldCount = view.getOtherFieldCount();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < fieldCount; i++) {
      long fieldValue = snapshot.readPrimitiveField(valueId, i);
      if (fieldValue == value) {
        return view.getOtherField(i).getName();
      }
      // Zero constants are skipped in this pass, since every value would contain them.
      if (fieldValue != 0 && (fieldValue & value) == fieldValue) {
        StringUtils.appendWithSeparator(sb, view.getOtherField(i).getName(), " | ");
      }
    }
    return sb.length() == 0 ? Formats.formatInteger(value) : sb.toString();
  }

  @Override
  @NotNull
  public Comparable getComparable(@NotNull HeapSnapshot snapshot, int valueId) {
    String result = getEnumString(snapshot, valueId);
    return result;
  }
}
