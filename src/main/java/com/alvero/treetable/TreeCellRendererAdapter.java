/*
 * Tree cell renderer that passes each tree row to the owning TreeTableCell's model to build its
 * component, and returns one shared blank component for rows whose unwrapped value is null.
 */
package com.alvero.treetable;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

final class TreeCellRendererAdapter implements TreeCellRenderer {
  private final FilteredTreeModel model;
  private final JComponent blankComponent;
  final TreeTableCell owner;

  public TreeCellRendererAdapter(TreeTableCell owner) {
    this.owner = owner;
    model = owner.current.table.getDataModel();
    blankComponent = new EmptyTreeCell(this, owner);
  }

  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focused) {
    if (model.unwrap(value) == null) {
      return blankComponent;
    }
    CellRenderState state;
    // This is an identity check. The row being rendered by the owning cell reuses its prepared
    // state, while any other row overwrites the shared scratch state.
    if (value == owner.current.value) {
      state = owner.current;
    } else {
      state = owner.scratch;
      state.value = owner.castValue(value);
    }
    return owner.model.createComponent(state);
  }
}
