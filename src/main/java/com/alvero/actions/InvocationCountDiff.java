/*
 * Invocation count column whose value for each row is the first column's count minus the second
 * column's, under the header "Inv. Count Diff".
 */
package com.alvero.actions;

import com.alvero.database.InvocationCountColumn;
import com.alvero.database.MethodTimeCalculator;

class InvocationCountDiff extends InvocationCountColumn {

  private final InvocationCountColumn first;

  private final InvocationCountColumn second;

  public InvocationCountDiff(
    SnapshotComparison owner,
    MethodTimeCalculator calculator, InvocationCountColumn first, InvocationCountColumn second) {
    super(calculator);
    this.first = first;
    this.second = second;
  }

  @Override
  public String getValue() {
    return "Inv. Count Diff";
  }

  @Override
  public boolean advance() {
    return true;
  }

  @Override
  public long valueAt(int i) {
    // A row with 5 calls in the first column and 9 in the second yields -4.
    return first.valueAt(i) - second.valueAt(i);
  }
}
