/*
 * Draws the bar in the Objects column. A selected row sets the bar only when it is a ClassGroup,
 * and then the bar is sized by that group's objectCount; any other row leaves the bar as it was.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class ClassSelectionHandler extends ValueBar {

  final HighlyReferencedResults results;

  public ClassSelectionHandler(HighlyReferencedResults results) {
    super();
    this.results = results;
  }

  protected void onSelect(Columns v) {
    if (v == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (v instanceof ClassGroup)
      setValue(((ClassGroup) v).objectCount);
  }

  @Override
  protected void update(Object o) {
    if (o == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // Rows arrive as Object and are cast to Columns, so a non-Columns argument throws
    // ClassCastException.
    onSelect((Columns) o);
  }

}
