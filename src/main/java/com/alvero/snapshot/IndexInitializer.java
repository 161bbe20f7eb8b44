/*
 * Third rebuild pass: gives each ancestor of a table an AggregateTimeColumn over valueIndex and,
 * when unscoped, a LifeTimeProbe over infoIndex, then fills both indexes row by row so each parent
 * holds its subtree's totals and latest time.
 */
package com.alvero.snapshot;

import com.alvero.util.Asserts;

import java.util.ArrayList;

final class IndexInitializer implements TreeVisitor {
  final Aggregator owner;

  IndexInitializer(Aggregator owner) {
    this.owner = owner;
  }

  @Override
  public void visit(EventTable table, ArrayList<EventTable> children) {
    // Only tables with an end time give their ancestors a counter; the loop climbs to the root.
    if (table.hasEndTime()) {
      EventTable parent = table.getParentTable();
      while (parent != null) {
        if (!owner.counters.containsKey(parent)) {
          owner.counters.put(parent, new AggregateTimeColumn(parent, owner.valueIndex));
        }
        parent = parent.getParentTable();
      }
    }

    if (owner.scope == null) {
      EventTable parent = table.getParentTable();
      while (parent != null) {
        if (!owner.infos.containsKey(parent)) {
          owner.infos.put(parent, new LifeTimeProbe(parent, owner.infoIndex));
        }
        parent = parent.getParentTable();
      }
    }

    EventTable parent = table.getParentTable();
    ForeignKeyColumn fkColumn_ = table.getParentColumn();
    BitSetCursor cursor = owner.snapshot.cursorFor(table, owner.scope);
    while (cursor.hasNext()) {
      int id = cursor.next();
      // The row's duration is added to what its children already put there, then that sum goes to
      // the parent row: duration 5 plus 3 from children gives 8, and the parent gains 8.
      owner.valueIndex.add(id, table.getDuration(id));
      if (parent != null) {
        if (fkColumn_ == null) {
          Asserts.fail();
        }
        int parentId = fkColumn_.resolveMasterRow(id);
        owner.valueIndex.add(parentId, owner.valueIndex.get(id));
      }

      if (owner.scope == null) {
        long childEvTime = table.getEndTimeOrStart(id);
        // Detail tables come first, so the row already holds the latest end of its children.
        long infoTime = Math.max(owner.infoIndex.get(id), childEvTime);
        owner.infoIndex.put(id, infoTime);
        if (parent != null) {
          int parentId = fkColumn_.resolveMasterRow(id);
          // The parent keeps the larger time: stored 100 and child 120 give 120.
          owner.infoIndex.put(parentId, Math.max(owner.infoIndex.get(parentId), infoTime));
        }
      }
    }
  }
}
