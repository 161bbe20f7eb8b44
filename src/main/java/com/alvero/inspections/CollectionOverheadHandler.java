/*
 * Fills the bytes-per-element bar. A CollectionGroup row shows its largest per-collection ratio,
 * and an IndexPair row with target -1 shows that collection's own ratio from the factory's entries
 * map; any other cell fails an assertion.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;
import com.alvero.util.Assertions;

class CollectionOverheadHandler extends ValueBar {
  public CollectionOverheadHandler(CollectionOverheadRun owner) {
    this.owner = owner;
  }

  protected void handleCell(Columns value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (value instanceof CollectionGroup) {
      CollectionGroup node = (CollectionGroup) value;
      final double ratio = node.bytesPerElement;
      // The bar takes the ratio truncated to long (40.96 becomes 40), while the title keeps the
      // formatted ratio.
      setValue((long) ratio);
      setTitle("." + Assertions.formatRatio(ratio));
    } else if (value instanceof IndexPair && ((IndexPair) value).getTarget() == -1) {
      int obj = ((IndexPair) value).getSource();
      ChainNode node = owner.owner.entries.get(obj);
      // An id with no ChainNode leaves the bar unchanged.
      if (node != null) {
        final double ratio = node.ratio;
        setValue((long) ratio);
        setTitle("." + Assertions.formatRatio(ratio));
      }
    } else {
      Assertions.fail();
    }
  }

  @Override protected void update(Object value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    handleCell((Columns) value);
  }

  final CollectionOverheadRun owner;
}
