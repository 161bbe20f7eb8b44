/*
 * Cell renderer for the hierarchy's Name column. It draws each ObjectNode with the class icon and
 * small spacing, and shows its class name highlighted when the node is the view's objectId and
 * plain otherwise. It then calls the view's options, when set, with this renderer, the heap and
 * the node's id.
 */
package com.alvero.explorer.outgoing;

import com.alvero.treetable.CellRenderState;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Icons;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import org.jetbrains.annotations.NotNull;

/**
 * Renders class hierarchy table
 */
class NodeRow extends AbstractDataRenderer<ObjectNode> {
  final DominatorTreeView snapshot;
  final ClassHierarchyTree owner;

  public NodeRow(ClassHierarchyTree owner, DominatorTreeView snapshot) {
    this.owner = owner;
    this.snapshot = snapshot;
  }

  @Override
  protected final void configure(@NotNull CellRenderState<? extends ObjectNode> state) {
    setIcon(Icons.classType);
    setPosition(Spacing.small);
    ObjectNode value = state.value;
    final int classId = value.objectId;
    setAction(value.getClassName(), classId == owner.snapshot.objectId ? StyledColor.HIGHLIGHTED : StyledColor.PLAIN_TEXT);
    if (owner.snapshot.options != null) {
      owner.snapshot.options.onStart(this, owner.snapshot.heap, classId);
    }
  }
}
