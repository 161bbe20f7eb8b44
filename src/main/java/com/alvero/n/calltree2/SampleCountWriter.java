/*
 * Stack trace action that marks an event with the sample counts of a call tree cell, and it always
 * uses the owner's event table whatever the cell is.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.Column;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.TreeTable;

final class SampleCountWriter extends StackTraceAction {
  final ColumnSource owner;

  public SampleCountWriter(final ColumnSource owner, final TreeTable treeTable, final SnapshotDatabase bridge) {
    super(treeTable, bridge);
    if (treeTable == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.owner = owner;
  }

  @Override
  protected EventTable getEvent(final Object cell) {
    return owner.table;
  }

  @Override
  protected void addStacks(final Object cell, final Column column, final EventRef event) {
    // A sampled node marks the event once with its own count. Any other cell is cast to
    // ParentNode, and each child with a positive count marks it separately, so zero or negative
    // counts add nothing.
    if (cell instanceof SampledNode) {
      final int sampleCount = (int) owner.getValue(cell, (EventColumn) column);
      if (sampleCount > 0) {
        event.mark(sampleCount);
      }
    }
    else {
      final ParentNode node = (ParentNode) cell;
      node.getChildren().forEach((childCell) -> {
        int sampleCount2 = (int) column.getValue(childCell);
        if (sampleCount2 > 0) {
          event.mark(sampleCount2);
        }
        return true;
      });
    }
  }
}
