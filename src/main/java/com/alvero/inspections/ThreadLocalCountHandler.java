/*
 * Value bar for the Variables column that shows a ThreadLocalNode's length, the number of object
 * indices it was built with; other rows leave the bar unchanged.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class ThreadLocalCountHandler extends ValueBar {
  final ThreadLocalResults results;

  public ThreadLocalCountHandler(ThreadLocalResults results) {
    this.results = results;
  }

  protected void selectInstances(Columns entry) {
    if (entry == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (entry instanceof ThreadLocalNode) {
      setValue(((ThreadLocalNode) entry).length);
    }
  }

  @Override
  protected void update(Object item) {
    if (item == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The cast assumes every row is a Columns.
    selectInstances((Columns)item);
  }
}
