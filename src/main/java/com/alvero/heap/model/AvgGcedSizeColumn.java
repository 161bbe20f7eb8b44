/*
 * Defines the average GCed size column, which AverageMetric builds from a GcedSizeColumn as the
 * value column and a GcedObjectsColumn as the count column. The subclass only fixes the header,
 * the description text, a unit weight of 1 and the DIVIDE_BY_10_0 display format.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.AverageMetric;
import com.alvero.ui.ValueFormat;

public final class AvgGcedSizeColumn extends AverageMetric {
  public static final String NAME = "Avg. GCed Size";

  public AvgGcedSizeColumn(GcedSizeColumn valueColumn, GcedObjectsColumn countColumn) {

    // super runs before the null checks, so a null argument reaches AverageMetric before it is
    // rejected here.
    super(valueColumn, countColumn);
    if (valueColumn == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (countColumn == null) throw new IllegalArgumentException("Parameter 2 must not be null");
  }

  @Override
  public String getValue() {
    String result = NAME;
    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  @Override
  public long getUnitWeight() {
    // A weight of 1 means no time scaling, unlike the per-second columns, which return the
    // recording duration.
    return 1L;
  }

  @Override
  public int value() {
    // Returns the constant 10 for every instance.
    return 10;
  }

  @Override
  public ValueFormat getDisplayMode() {
    ValueFormat result = ValueFormat.DIVIDE_BY_10_0;
    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  public static String getLongDescription() {
    return "Average shallow size of objects created in the selected method call and its subcalls, which:\n"
        + "• Were actually collected by garbage collector...\n"
        + "• ...OR are weakly/softly reachable, unreachable, or pending finalization";
  }

  @Override
  public String getDescription() {
    String result = getLongDescription();
    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }
}
