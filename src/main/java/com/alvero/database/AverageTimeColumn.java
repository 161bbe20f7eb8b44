/*
 * Defines a column that pairs a method-time numerator with an invocation-count denominator and
 * labels itself as average milliseconds per invocation, using the same scaling as the time column.
 */
package com.alvero.database;

import com.alvero.snapshot.AverageMetric;
import com.alvero.ui.ValueFormat;

public final class AverageTimeColumn extends AverageMetric {
  public AverageTimeColumn(MethodTimeColumn numerator, InvocationCountColumn denominator) {
    super(numerator, denominator);
  }

  @Override
  public ValueFormat getDisplayMode() {
    return ValueFormat.VALUE_AS_IS;
  }

  @Override
  public String getValue() {
    return "Avg. Time (ms)";
  }

  @Override
  public String getDescription() {
    return "Average per invocation time spent in the method including time spent in subcalls";
  }

  @Override
  public long getUnitWeight() {
    // Reuses the time column's divisor of 1000, so averaged raw time is scaled the same way as the
    // total-time column.
    return MethodTimeColumn.MS_DIVISOR;
  }

  @Override
  public int value() {
    return 1;
  }
}
