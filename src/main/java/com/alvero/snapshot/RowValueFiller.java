/*
 * Second rebuild pass: for every in-scope row of a non-root table, folds its data column values, a
 * count of one and its own aggregate values into the parent row through Aggregator.accumulate,
 * under the names ChildAggregateBuilder created.
 */
package com.alvero.snapshot;

import com.alvero.probes.Table;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

final class RowValueFiller implements TreeVisitor {
  final Aggregator owner;

  RowValueFiller(Aggregator owner) {
    this.owner = owner;
  }

  @Override
  public void visit(EventTable table, @Nullable ArrayList<EventTable> children) {
    EventTable parent = table.getParentTable();
    if (parent == null) { // root
      return;
    }
    ForeignKeyColumn fkColumn = table.requireParentColumn();
    final Aggregate[] summableList = {Aggregate.SUM, Aggregate.MIN, Aggregate.MAX};

    /* fill rows */
    BitSetCursor cursor = owner.snapshot.cursorFor(table, owner.scope);
    while (cursor.hasNext()) {
      int id = cursor.next();
      int parentId = fkColumn.resolveMasterRow(id);
      // Rows whose parent is marked to be ignored add nothing.
      if (Table.shouldIgnoreRow(parentId)) {
        continue;
      }

      for (EventColumn col : table.getDataColumns()) {
        if (col.isEnabled()) {
          long value = col.getValue(id);
          String colName = col.getName();
          // Two child rows holding 3 and 8 under one parent give SUM 11, MIN 3 and MAX 8, plus
          // Count 2.
          for (Aggregate aggregate : summableList) {
            int index = owner.indexOfColumn(parent, table.getName() + "." + colName + aggregate.suffix);
            owner.accumulate(parent, parentId, index, aggregate, value);
          }
        }
      }

      // event.count
      {
        int index = owner.indexOfColumn(parent, table.getName() + Aggregate.CNT.suffix);
        owner.accumulate(parent, parentId, index, Aggregate.CNT, 1);
      }

      // These values were filled when the child tables were visited, so whole subtrees are carried
      // upward one level at a time.
      for (AggregateNode node : owner.getColumns(table)) {
        long value = node.getValue(id);
        int index = owner.indexOfColumn(parent, table.getName() + "." + node.name);
        owner.accumulate(parent, parentId, index, node.aggregate, value);
      }
    }
  }
}
