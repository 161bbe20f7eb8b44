/*
 * Renders the annotation column of the local snapshot table: a snapshot entry shows its display
 * name as text, and nothing is added when that name is empty.
 */
package com.alvero.snapshots;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderState;
import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;

import javax.annotation.Nonnull;

final class AnnotationCell extends AbstractDataRenderer<SnapshotNode> {
  AnnotationCell() {
  }

  @Override
  protected final void configure(@Nonnull final CellRenderState<? extends SnapshotNode> state) {
    final SnapshotNode value = state.value;
    if (value instanceof SnapshotKey) {
      // Group rows have no annotation to show, so reaching one here triggers an assertion failure.
      Assertions.fail();
    } else if (value instanceof SnapshotEntry) {
      SnapshotEntry entry = (SnapshotEntry) value;
      String text = entry.getDisplayName();
      if (!text.isEmpty()) {
        addText(text);
      }
    } else {
      throw new UnexpectedValueException(value);
    }
  }
}
