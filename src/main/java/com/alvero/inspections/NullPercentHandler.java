/*
 * Supplies the "% of 'null'" column value for SparseArraysInspector. update(Object) casts the row
 * to Columns, and update(Columns) chooses the figure by row kind, then titles the bar "%".
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;
import com.alvero.util.Assertions;

final class NullPercentHandler extends ValueBar {
  final SparseArraysInspector inspector;

  private NullPercentHandler(SparseArraysInspector inspector) {
    this.inspector = inspector;
  }

  protected void update(Columns set) {
    if (set == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (set instanceof SparseArrayResult) {
      // Group rows show their stored nullCount field, which holds the third argument their
      // constructor received.
      setValue(((SparseArrayResult) set).nullCount);
    } else if (set instanceof IndexPair && ((IndexPair)set).getTarget() == -1) {
      // Only IndexPair rows whose target is -1 reach here. The source must also be an array object
      // before PercentageGrouper.percentRatio is read, and a result of 0 or less leaves the value
      // unset.
      int node = ((IndexPair)set).getSource();
      if (inspector.heap.isArrayObject(node)) {
        int nonNullPercent = PercentageGrouper.percentRatio(this.inspector.heap, node);
        if (nonNullPercent > 0) setValue(nonNullPercent);
      }
    } else {
      // Any other row kind goes to Assertions.fail.
      Assertions.fail();
    }
    setTitle("%");
  }

  @Override
  protected void update(Object object) {
    if (object == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    update((Columns)object);
  }

  public NullPercentHandler(SparseArraysInspector inspector, MinRatioOption option) {
    this(inspector);
  }
}
