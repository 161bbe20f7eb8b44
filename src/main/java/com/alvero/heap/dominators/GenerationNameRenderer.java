/*
 * Cell renderer that shows a generation row's call frame description, looked up from the
 * snapshot's generation information by the generation number held in the row.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.CellRenderState;

final class GenerationNameRenderer extends AbstractDataRenderer<ObjectRecord> {
  final GenerationsPanel owner;

  GenerationNameRenderer(GenerationsPanel owner) {
    this.owner = owner;
  }

  @Override
  protected final void configure(CellRenderState<? extends ObjectRecord> state) {
    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Integer g = GenerationsPanel.generationOf(state.value);
    // A row without a generation number gets no text from this method.
    if (g != null) {
      setText(owner.snapshot.getSnapshotInfo().describeCallFrame(g));
    }
  }
}
