/*
 * Defines the aggregate column names of each table from its children during Aggregator.rebuild.
 * Leaf tables get no columns; other tables get, per child, SUM, MIN and MAX of each enabled data
 * column, a count of child rows, and the child's own aggregate columns re-prefixed, which needs
 * children visited before their parent.
 */
package com.alvero.snapshot;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

final class ChildAggregateBuilder implements TreeVisitor {
  final Aggregator owner;

  ChildAggregateBuilder(Aggregator owner) {
    this.owner = owner;
  }

  @Override
  public void visit(EventTable table, @Nullable ArrayList<EventTable> children) {
    if (children == null) {
      owner.childColumns.put(table, AggregateNode.EMPTY);
      return;
    }

    ArrayList<AggregateNode> columns = new ArrayList<>();
    AggregateNode[] currColumns = owner.getColumns(table);

    for (EventTable childTable : children) {
      String childTableName = childTable.getName();
      String pnp = childTableName + ".";

      for (EventColumn col : childTable.getDataColumns()) {
        if (col.isEnabled()) {
          addColumn(columns, currColumns, owner.createColumn(table, pnp + col.name, Aggregate.SUM, true));
          addColumn(columns, currColumns, owner.createColumn(table, pnp + col.name, Aggregate.MIN, true));
          addColumn(columns, currColumns, owner.createColumn(table, pnp + col.name, Aggregate.MAX, true));
        }
      }

      addColumn(columns, currColumns, owner.createColumn(table, childTable.getName(), Aggregate.CNT, true));

      AggregateNode[] ddcl = owner.getColumns(childTable);
      for (AggregateNode col : ddcl) {
        // Carries deeper levels upward: if child B has "C.t.Min", parent A gets "B.C.t.Min" with
        // the same function and no second suffix.
        addColumn(columns, currColumns, owner.createColumn(table, pnp + col.name, col.aggregate, false));
      }
    }
    owner.childColumns.put(table, columns.toArray(AggregateNode.EMPTY));
  }

  private void addColumn(ArrayList<AggregateNode> columns, AggregateNode[] currentColumns, AggregateNode column) {
    if (currentColumns != null) {
      for (int i = 0; i < currentColumns.length; i++) {
        AggregateNode col = currentColumns[i];
        if (column.name.equals(col.name)) {
          // An existing node with the same name is reused so objects held elsewhere stay valid;
          // its cached index is reset because its position may change.
          col.index = -1;
          columns.add(col);
          return;
        }
      }
    }
    columns.add(column);
  }
}
