/*
 * Draws the bar in the Reference Count column. A ClassGroup row shows its getTotalSize, and an
 * IndexPair row with target -1 shows getDepthToRoot of its source. Any other row, or an IndexPair
 * with another target, goes to Assertions.fail.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;
import com.alvero.util.Assertions;

final class ReferenceCountHandler extends ValueBar {

  final HighlyReferencedResults results;

  private ReferenceCountHandler(HighlyReferencedResults results) {
    super();
    this.results = results;
  }

  protected void onSelect(Columns v) {
    if (v == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (v instanceof ClassGroup)
      setValue(((ClassGroup) v).getTotalSize());
    else if (v instanceof IndexPair) {
      // Only single-object rows, marked by target -1, get a value.
      if (((IndexPair) v).getTarget() == -1)
        setValue(results.heap.getDepthToRoot(((IndexPair) v).getSource()));
      else
        Assertions.fail();
    }
    else
      Assertions.fail();
  }

  @Override
  protected void update(Object o) {
    if (o == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    onSelect((Columns) o);
  }

  /**
   * The threshold option argument is ignored; the caller shown passes null.
   */
  public ReferenceCountHandler(HighlyReferencedResults results, HighlyReferencedThresholdOption option) {
    this(results);
  }
}
