/*
 * Supplies the tree model behind TableSelectionPanel. The roots are the hierarchy's root tables
 * that overlap the panel's filter, and the children come from the same hierarchy. There is a
 * single Name column ordered by the panel's ROW_ORDER, with a RowChangeHandler and a
 * ToggleListener as renderer. While the panel is configuring, that column is editable on tables
 * that have children. A checkbox edit is routed to the panel's includeTable, which updates the
 * table and all its descendants.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Asserts;

import java.util.ArrayList;

public final class TableRowModel extends FilteredTreeModel {
  final TableSelectionPanel owner;

  public TableRowModel(final TableSelectionPanel owner) {
    super(EventTable.EMPTY_ARRAY);
    this.owner = owner;
    ColumnDefinition<EventTable> columnDefinition = new ColumnDefinition<EventTable>("Name", TableSelectionPanel.ROW_ORDER, new RowChangeHandler(this));
    // Sets the preferred width to 1.
    columnDefinition.preferredWidth = 1;
    columnDefinition.renderer = new ToggleListener(this, owner);
    ArrayList<ColumnDefinition<EventTable>> columns = new ArrayList<>();
    columns.add(columnDefinition);
    this.setColumns(columns, 0);
  }

  protected EventTable[] buildRows() {
    // The hierarchy is null until the first refresh builds it, and until then the tree shows no
    // rows.
    if (owner.hierarchy == null) {
      EventTable[] emptyRecord = EventTable.EMPTY_ARRAY;
      if (emptyRecord != null) {
        return emptyRecord;
      }

    } else {
      ArrayList filteredRows = new ArrayList();
      for (EventTable table : owner.hierarchy.getRoots()) {
        // Filtering applies only to roots; children are taken unfiltered in childrenOf.
        if (EventFilter.overlaps(table, owner.filter)) {
          filteredRows.add(table);
        }
      }

      EventTable[] result = (EventTable[]) filteredRows.toArray(EventTable.EMPTY_ARRAY);
      if (result != null) {
        return result;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  protected EventTable[] childrenOf(final EventTable table) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Expanding a node needs the hierarchy, so children may only be asked for after it exists.
    if (owner.hierarchy == null) {
      Asserts.fail();
    }
    EventTable[] result = owner.hierarchy.getChildren(table).toArray(EventTable.EMPTY_ARRAY);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public boolean isEditable(final EventTable node, final int column) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // With configuring on, column 0 of a table with three children is editable, while a leaf table
    // or any table outside configuring mode is not.
    return owner.configuring && column == 0 && node.getChildCount() > 0;
  }

  public void setValue(final EventTable table, final int column, final Object value) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (value == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (column != 0) {
      return;
    }
    // The column 0 value is the checkbox state and must be a Boolean, or the cast throws
    // ClassCastException.
    boolean shouldInclude = (Boolean) value;
    // The table is updated only when the requested state differs from the stored visibility, which
    // avoids a redundant recursive update and settings event.
    if (owner.settings.isVisible(table) != shouldInclude) {
      owner.includeTable(table, shouldInclude);
    }
  }

  @Override
  public void setValueAt(Object item, int columnIndex, Object value) {
    if (item == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (value == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // Casts the generic item to EventTable and passes it to the typed setter.
    this.setValue((EventTable) item, columnIndex, value);
  }

  @Override
  public boolean isCellEditable(Object node, int column) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Edits are allowed only on rows the typed isEditable accepts.
    return this.isEditable((EventTable) node, column);
  }

  @Override
  protected Object[] computeChildren(Object parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Children come from childrenOf, which needs the hierarchy to be built.
    Object[] result = this.childrenOf((EventTable) parent);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  protected Object[] getRoots() {
    // Roots are rebuilt from the hierarchy and filter each time they are requested.
    Object[] result = buildRows();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
