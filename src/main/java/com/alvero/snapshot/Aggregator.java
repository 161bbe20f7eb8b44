/*
 * Computes, for each parent event row, sums, counts, minima and maxima over its child rows and
 * deeper descendants, limited to scope when one is given. rebuild runs three tree passes:
 * ChildAggregateBuilder names each table's aggregate columns, RowValueFiller pushes child values
 * into parent rows of valueTable, and IndexInitializer builds the duration and end-time indexes.
 * AggregateNode columns read results back through indexOfColumn and getValue.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.IntLongMap;
import com.alvero.util.collections.IntMap;
import com.alvero.util.Asserts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Aggregator {
  final SnapshotDatabase snapshot;
  /** If not null, than data is aggregated only for that portion of snapshot */
  final EventFilter scope;
  /**
   * Per table, the ordered aggregate columns; a node's position here is its slot in every long[]
   * row of that table.
   */
  final HashMap<EventTable, AggregateNode[]> childColumns = new HashMap<>();
    /**
     * Row id to aggregate values, allocated on the first accumulate for that row.
     */
    private final IntMap<long[]> valueTable = new IntMap<>();

  private final HashMap<EventColumn, AggregateNode[]> derivedColumns =
          new HashMap<>();

  final HashMap<EventTable, AggregateTimeColumn> counters =
          new HashMap<>();
  final IntLongMap valueIndex = new IntLongMap();

  final HashMap<EventTable, LifeTimeProbe> infos =
          new HashMap<>();
  final IntLongMap infoIndex = new IntLongMap();

  public Aggregator(@NotNull SnapshotDatabase snapshot, EventFilter scope) {
    this.snapshot = snapshot;
    this.scope = scope;
    rebuild();
  }

  /**
   * childColumns and derivedColumns are not cleared, so existing nodes survive and are reused by
   * name on the next build.
   */
  public void rebuild() {
    valueTable.clear();
    counters.clear();
    valueIndex.clear();
    infos.clear();
    infoIndex.clear();

    EventTreeIndex eventTree = new EventTreeIndex(snapshot);
    // The passes must run in this order: values are filled by looking up the columns the first
    // pass defined.
    eventTree.visitAll(new ChildAggregateBuilder(this));
    eventTree.visitAll(new RowValueFiller(this));
    eventTree.visitAll(new IndexInitializer(this));
  }

  public @NotNull AggregateNode[] getColumns(EventTable table) {
    AggregateNode[] dc = childColumns.get(table);
    if (dc == null) {
      dc = AggregateNode.EMPTY;
    }
    return dc;
  }

  public @Nullable AggregateTimeColumn getCounter(@NotNull EventTable table) {
    return counters.get(table);
  }

  public @Nullable LifeTimeProbe getInfo(@NotNull EventTable table) {
    if (scope != null) {
      // infos are only built when scope is null, so a scoped aggregator asks the snapshot's
      // unscoped one.
      return snapshot.getAggregator(null).getInfo(table);
    } else {
      return infos.get(table);
    }
  }

  /**
   * With suffix, "t" under MIN becomes "t.Min"; the SUM suffix is empty, so the name stays "t".
   */
  final AggregateNode createColumn(EventTable table, String name, Aggregate aggregate, boolean suffix) {
    return new AggregateNode(table, this, suffix ? name + aggregate.suffix : name, aggregate);
  }

  public int indexOfColumn(EventTable table, String name) {
    AggregateNode[] list = getColumns(table);
    for (int i = 0; i < list.length; i++) {
      if (Objects.equals(list[i].name, name)) {
        return i;
      }
    }
    throw new RuntimeException("no found " + name);
  }

  public long getValue(int rowId, int index) {
    long[] row = valueTable.get(rowId);
    // Rows that never received a child value read as 0.
    return row == null ? 0 : row[index];
  }

  final void accumulate(EventTable table, int rowId, int index, Aggregate aggregate, long value) {
    long[] row = valueTable.get(rowId);
    if (row == null) {
      AggregateNode[] columns = getColumns(table);
      // Sized to the table's column count at this moment.
      row = new long[columns.length];
      valueTable.put(rowId, row);
    }
    long oldValue = row[index];
    long newValue = AggregateNode.combine(aggregate, oldValue, value);
    row[index] = newValue;
  }

  public AggregateNode[] getDerivedColumns(EventColumn col) {
    if (col.isHiddenColumn()) {
      Asserts.fail();
    }
    if (!col.isVisible()) {
      return AggregateNode.EMPTY;
    }
    AggregateNode[] derivedColumns = this.derivedColumns.get(col);
    if (derivedColumns == null) {
      ArrayList<AggregateNode> list = new ArrayList<>();
      // Only MIN and MAX get derived nodes, so each visible column yields two, cached per column.
      for (Aggregate func : Aggregate.values()) {
        if (func == Aggregate.CNT || func == Aggregate.SUM) {
          continue;
        }
        list.add(new AggregateNode(col.getOwner(), this, col.name + func.suffix, func));
      }
      derivedColumns = list.toArray(AggregateNode.EMPTY);
      this.derivedColumns.put(col, derivedColumns);
    }
    return derivedColumns;
  }
}
