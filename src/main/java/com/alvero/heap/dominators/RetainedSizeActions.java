/*
 * Answers context queries for a retained size panel: the object group key yields an action built
 * from selected rows through RetainedSizeRowMapper, the class name key the group name of the
 * single selected row, the hint key the panel's hint, the view set key its object set, and every
 * other key null.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.ItemActionProvider;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.TreeTable;

public final class RetainedSizeActions extends UiContext {
  private final TreeTable table;
  private final ItemActionProvider rows;

  final AbstractRetainedSizePanel owner;

  public RetainedSizeActions(AbstractRetainedSizePanel owner, TreeTable table) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.owner = owner;

    this.table = table;
    rows = new RetainedSizeRowMapper(this, table, owner);
  }

  @Override
  public Object getValue(ContextKey key) {
    if (key == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (ContextKey.MEM_OBJECT_GROUP == key) {
      return rows.buildAction();
    } else if (ContextKey.CLASS_NAME == key) {
      ObjectRecord row = selectedRow();
      // When the table reports no single selected row, the class name answer is null.
      if (row == null) {
        return null;
      }
      return owner.groupName(owner.groupOf(row));
    } else if (ContextKey.HINT == key) {
      return this.owner.createHint();
    } else if (key == ContextKey.VIEW_SET) {
      return this.owner.objects;
    } else {
      return null;
    }
  }

  private ObjectRecord selectedRow() {
    return (ObjectRecord) table.getSingleSelected();
  }
}
