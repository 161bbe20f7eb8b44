/*
 * Value bar that shows an ArrayNode row's wasted bytes, or for an IndexPair row with target -1 the
 * bytes DuplicateValueGroups computes for its source, in both cases against the owner's total
 * wasted bytes.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;
import com.alvero.util.Assertions;

final class PathSelectionHandler extends ValueBar {
  final ArrayInspection owner;

  PathSelectionHandler(ArrayInspection owner) {
    this.owner = owner;
  }

  protected void selectPaths(Columns item) {
    if (item == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (item instanceof ArrayNode) {
      setValue(((ArrayNode) item).wastedBytes);
      setTotal(this.owner.owner.wastedBytes);
    } else if (item instanceof IndexPair) {
      // IndexPair rows with any other target leave the bar unchanged.
      if (((IndexPair) item).getTarget() == -1) {
        setValue(DuplicateValueGroups.bytesOf(this.owner.heap, ((IndexPair) item).getSource()));
        setTotal(this.owner.owner.wastedBytes);
      }
    } else {
      // Any other row type is reported as unexpected.
      Assertions.unexpected();
    }
  }

  @Override
  protected void update(Object item) {
    if (item == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    selectPaths((Columns)item);
  }

  /**
   * Delegates to the private constructor; the marker argument is ignored.
   */
  public PathSelectionHandler(ArrayInspection owner, ConstructorMarker marker) {
    this(owner);
  }
}
