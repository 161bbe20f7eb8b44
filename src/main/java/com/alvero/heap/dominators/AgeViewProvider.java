/*
 * Answers context queries for the age view from its table's single selected row. The AGE key gets
 * the range itself, MEM_OBJECT_GROUP gets the range wrapped as an AgeGroupSource, and any other
 * key gets null.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.AgeRange;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;

public final class AgeViewProvider extends UiContext {
  final AgeView panel;

  public AgeViewProvider(AgeView panel) {
    this.panel = panel;
  }

  @Override
  public Object getValue(ContextKey id) {
    if (id == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    switch (id) {
      case AGE:
        return getSelectedGroup();
      case MEM_OBJECT_GROUP:
        AgeRange group = getSelectedGroup();
        if (group == null) return null;
        return new AgeGroupSource(this, group);
    }
    return null;
  }

  private AgeRange getSelectedGroup() {
    return (AgeRange) panel.table.getSingleSelected();
  }
}
