/*
 * Column whose value for each row is the first column's value minus the second column's, with a
 * header that names either a sample difference or a time difference.
 */
package com.alvero.actions;

import com.alvero.database.MethodTimeCalculator;
import com.alvero.database.MethodTimeColumn;

class DiffMeasure extends MethodTimeColumn {

  private final MethodTimeColumn first;

  private final MethodTimeColumn second;

  private final boolean sampleBased;

  public DiffMeasure(
      SnapshotComparison owner,
      MethodTimeCalculator calculator,
      MethodTimeColumn first,
      MethodTimeColumn second,
      boolean sampleBased) {
    super(calculator);
    this.first = first;
    this.second = second;
    this.sampleBased = sampleBased;
  }

  @Override
  public String getValue() {
    // sampleBased picks the header: "Sample Diff" when true, otherwise "Time Diff (ms)".
    return sampleBased ? "Sample Diff" : "Time Diff (ms)";
  }

  @Override
  public boolean advance() {
    return true;
  }

  @Override
  public long valueAt(int i) {
    // The result can be negative: a first value of 80 and a second value of 120 give -40.
    return first.valueAt(i) - second.valueAt(i);
  }

  @Override
  public boolean isCounting() {
    return false;
  }
}
