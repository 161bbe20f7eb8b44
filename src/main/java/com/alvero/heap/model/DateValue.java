/*
 * Shows a date object as text by reading its fastTime field as milliseconds since the epoch and
 * formatting it with one shared pattern. Without that field, write adds nothing, getDate gives the
 * epoch and toText gives an empty string.
 */
package com.alvero.heap.model;

import com.alvero.ui.RichLabel;
import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.Date;

class DateValue extends ValueAdapter {
  final int fastTimeIndex;
  /**
   * One formatter shared by all instances, producing year-month-day hour:minute:second.millis in
   * the default time zone.
   */
  static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  protected DateValue(ClassDescriptor view) {
    super(view);
    this.fastTimeIndex = view.getPrimitiveFieldIndex("fastTime");
  }

  @Override
  public void write(@NotNull RichLabel label, @NotNull HeapSnapshot snapshot, int valueId) {
    if (fastTimeIndex == -1) {
      return;
    }

    long millis = readMillis(snapshot, valueId);
    String text = dateFormat.format(new Date(millis));
    writeField(label, text);
  }

  @NotNull
  public Date getDate(@NotNull HeapSnapshot snapshot, int valueId) {
    if (fastTimeIndex == -1) {
      Date result = new Date(0);
      return result;
    }
    else {
      Date result = new Date(readMillis(snapshot, valueId));
      return result;
    }
  }

  @Override
  @NotNull
  public String toText(@NotNull HeapSnapshot snapshot, int valueId) {
    if (fastTimeIndex == -1) {
      String result = "";
      return result;
    }
    else {
      String result = dateFormat.format(new Date(readMillis(snapshot, valueId)));
      return result;
    }
  }

  /**
   * The raw long is used as is, so getDate, write and toText all describe the same instant.
   */
  private long readMillis(@NotNull HeapSnapshot snapshot, int valueId) {
    return snapshot.readPrimitiveField(valueId, fastTimeIndex);
  }

  @Override
  @NotNull
  public Comparable getComparable(@NotNull HeapSnapshot snapshot, int valueId) {
    Date result = getDate(snapshot, valueId);
    return result;
  }
}
