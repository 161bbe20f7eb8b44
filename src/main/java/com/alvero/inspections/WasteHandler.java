/*
 * Supplies the "Waste" column of SparseArraysInspector. For a group row, or a row for one array,
 * it sets a byte value plus the inspection's overhead as the bar total; other IndexPair rows set
 * nothing, and any other Columns kind goes to Assertions.fail.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;
import com.alvero.util.Assertions;

final class WasteHandler extends ValueBar {
  final SparseArraysInspector inspector;

  private WasteHandler(SparseArraysInspector inspector) {
    this.inspector = inspector;
  }

  protected void update(Columns set) {
    if (set == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (set instanceof SparseArrayResult) {
      // Group rows use the null count times pointer size that SparseArrayCollector stored.
      setValue(((SparseArrayResult)set).wasteBytes);
      // overhead comes from SparseArraysInspection.collectChunks and stays 0 until that has run.
      setTotal(this.inspector.owner.overhead);
    } else if (set instanceof IndexPair) {
      if (((IndexPair)set).getTarget() == -1) {
        // Single arrays show PercentageGrouper.weightedCount, the same figure the column's
        // comparator sorts on.
        setValue(PercentageGrouper.weightedCount(this.inspector.heap, ((IndexPair)set).getSource()));
        setTotal(this.inspector.owner.overhead);
      }
    } else {
      Assertions.fail();
    }
  }

  @Override
  protected void update(Object object) {
    if (object == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    update((Columns)object);
  }

  public WasteHandler(SparseArraysInspector inspector, MinRatioOption option) {
    this(inspector);
  }
}
