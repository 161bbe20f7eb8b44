/*
 * Renders the class-name cell of the null-fields table. It looks up the NullFieldEntry behind the
 * row through the inspection and shows that entry's class name with the class icon.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.CellRenderState;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Icons;
import com.alvero.ui.Spacing;

final class ClassNameColumn extends AbstractDataRenderer<ObjectRecord> {
  private final HeapSnapshot snapshot;
  final NullFieldsPanel panel;

  public ClassNameColumn(NullFieldsPanel panel, HeapSnapshot snapshot) {
    this.panel = panel;
    this.snapshot = snapshot;
  }

  @Override
  protected final void configure(CellRenderState<? extends ObjectRecord> state) {
    if (state == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // getEntry throws IllegalStateException when the row has no target, so every row rendered here
    // must carry a NullFieldEntry.
    NullFieldEntry entry = panel.inspection.getEntry(state.value);
    setIcon(Icons.classType);
    setPosition(Spacing.small);
    setTitle(entry.getClassName(snapshot));
  }
}
