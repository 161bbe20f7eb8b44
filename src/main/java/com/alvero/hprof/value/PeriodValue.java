/*
 * Rebuilds a Period from an object's years, months and days int fields; text and sorting come from
 * ExpressionValue, so periods sort by their ISO text, such as P1Y2M3D.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.Period;

public class PeriodValue extends ExpressionValue {
  protected final int daysIndex;

  protected final int monthsIndex;

  protected final int yearsIndex;

  public PeriodValue(ClassDescriptor description) {
    super(description);
    daysIndex = description.findFieldIndex("days");
    monthsIndex = description.findFieldIndex("months");
    yearsIndex = description.findFieldIndex("years");
  }

  public Period toPeriod(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A missing field gives null, which ExpressionValue shows as empty text.
    if (daysIndex == -1 || monthsIndex == -1 || yearsIndex == -1) {
      return null;
    }
    int days = (int) snapshot.readPrimitiveField(objectId, daysIndex);
    int months = (int) snapshot.readPrimitiveField(objectId, monthsIndex);
    int years = (int) snapshot.readPrimitiveField(objectId, yearsIndex);
    // Period.of takes years, months and days in that order, the reverse of the reads above.
    return Period.of(years, months, days);
  }

  @Override
  public Object getValue(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return toPeriod(snapshot, objectId);
  }
}
