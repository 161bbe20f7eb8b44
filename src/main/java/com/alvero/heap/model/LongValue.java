/*
 * Base for values shown as one long, which subclasses read through readLong. write prints the
 * field name and the formatted number only when isValid accepts it, while toText and getComparable
 * use the raw long without that check.
 */
package com.alvero.heap.model;

import com.alvero.deadlock.Formats;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import org.jetbrains.annotations.NotNull;

abstract class LongValue extends ValueAdapter {
  final String fieldName;

  protected LongValue(@NotNull String fieldName, @NotNull ClassDescriptor clazz) {
    super(clazz);
    this.fieldName = fieldName;
  }

  @Override
  public final void write(@NotNull RichLabel label, @NotNull HeapSnapshot snapshot, int valueId) {
    long value = readLong(snapshot, valueId);
    if (!isValid(value)) {
      return;
    }

    label.addSpacing(Spacing.small);
    label.append(fieldName, StyledColor.fieldName);
    writeField(label, Formats.formatInteger(value));
  }

  @Override
  @NotNull
  public final Comparable<?> getComparable(@NotNull HeapSnapshot snapshot, int valueId) {
    Long result = readLong(snapshot, valueId);
    return result;
  }

  protected abstract long readLong(HeapSnapshot snapshot, int valueId);

  @Override
  @NotNull
  public String toText(@NotNull HeapSnapshot snapshot, int valueId) {
    // Plain decimal digits, not the formatted form write uses.
    String result = Long.toString(readLong(snapshot, valueId));
    return result;
  }

  /**
   * The default rule rejects negatives, so e.g. -1 writes nothing; subclasses may override it.
   */
  protected boolean isValid(long value) {
    return value >= 0;
  }
}
