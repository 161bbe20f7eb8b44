/*
 * Value bar for the Retained Size column that shows the positive size
 * ThreadLocalResults.getRetainedSize reports for a row.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;

final class ThreadLocalSizeHandler extends ValueBar {
  final ThreadLocalResults results;

  private ThreadLocalSizeHandler(ThreadLocalResults results) {
    this.results = results;
  }

  protected void selectRetainedSize(Columns item) {
    if (item == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // IndexPair rows with a target of zero or more are skipped, so only pairs with a negative
    // target, such as -1, and other row types get a value.
    if (item instanceof IndexPair && ((IndexPair)item).getTarget() >= 0) {
      return;
    }

    long size = results.getRetainedSize(item);
    // A size of zero or less, including the -1 for unknown rows, leaves the bar unchanged.
    if (size > 0) {
      setValue(size);
    }
  }

  @Override
  protected void update(Object entry) {
    if (entry == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    selectRetainedSize((Columns)entry);
  }

  public ThreadLocalSizeHandler(ThreadLocalResults results, ConstructorMarker2 marker) {
    this(results);
  }
}
