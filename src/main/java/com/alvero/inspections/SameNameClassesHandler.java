/*
 * Fills the class-loader column's bar. For SameNameClassGroup rows it sets the bar to the group's
 * loader count, and other rows leave it unchanged.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class SameNameClassesHandler extends ValueBar {
  public SameNameClassesHandler(SameNameClassesRun owner) {
    this.owner = owner;
  }

  protected void handleLoaderCount(Columns value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (value instanceof SameNameClassGroup) {
      SameNameClassGroup node = (SameNameClassGroup) value;
      setValue(node.loaderCount);
    }
  }

  @Override protected void update(Object value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Cells must be Columns; anything else fails the cast.
    handleLoaderCount((Columns) value);
  }

  final SameNameClassesRun owner;
}
