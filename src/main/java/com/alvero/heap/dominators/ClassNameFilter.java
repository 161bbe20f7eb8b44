/*
 * Builds the rows of a retained-size table from the owner's object set. getRoots scans the objects
 * once, adding up a count and shallow size per group. In tree mode it then links each group row
 * under the rows of its enclosing groups. Enclosing rows are created on first use and add up the
 * totals of everything beneath them. The resulting roots and the children map are cached and serve
 * every later tree query.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.SizeCalculator;
import com.alvero.snapshot.BitIterator;
import com.alvero.n.allocations.ObjectOrderComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.allocations.ObjectTableModel;
import com.alvero.n.r.retention.RetainedNode;
import com.alvero.treetable.ColumnDefinition;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Table model of a retained-size panel: one row per group of the panel's objects, as the panel's
 * groupAt assigns them, with the object count, shallow size and, in exact mode, retained size.
 * Panels that use the biggest finder show a tree: expandGroup names the groups that hold a group,
 * innermost first (a class's packages up to the root), and each of them sums the rows under it.
 */
final class ClassNameFilter extends ObjectTableModel {
  /**
   * The owning panel supplies the objects, the grouping functions and the snapshot used by every
   * method here.
   */
  final AbstractRetainedSizePanel owner;
  /**
   * Row of each group shown so far.
   */
  final HashMap<RetainedNode, ObjectRecord> rows = new HashMap<>();
  /**
   * Child rows of each enclosing row, filled only by getRoots and read by computeChildren.
   */
  private final HashMap<ObjectRecord, ArrayList<ObjectRecord>> children = new HashMap<>();
  /**
   * Computed once on the first getRoots call; later object changes are not picked up.
   */
  private ObjectRecord[] roots;

  ClassNameFilter(AbstractRetainedSizePanel owner, String what) {
    // The filter accepts every row.
    super(row -> true);
    this.owner = owner;

    SizeCalculator sizeCalculator = owner.snapshot.getDominatorComputer();
    ObjectCountColumn2 objectsColumn = new ObjectCountColumn2();
    // The value returned by clearPadding becomes the object column's total.
    objectsColumn.setObjectCount(owner.objects.clearPadding());
    ShallowSizeColumn shallowSizeColumn = new ShallowSizeColumn();
    // The shallow-size column's total is the size of all of the owner's objects.
    shallowSizeColumn.setShallowSize(sizeCalculator.getSize(owner.objects));

    ArrayList<ColumnDefinition<ObjectRecord>> columns = new ArrayList<>();
    columns.add(new ColumnDefinition<ObjectRecord>(what, new ObjectOrderComparator(), new ValueRenderer<ObjectRecord>(owner.usesBiggestFinder())));
    columns.add(new ColumnDefinition<ObjectRecord>("Objects", new ShallowSizeComparator2(), objectsColumn, "Number of objects"));
    columns.add(new ColumnDefinition<ObjectRecord>("Shallow Size", new ShallowSizeComparator(), shallowSizeColumn, "Shallow size of objects (in bytes)"));
    // The retained-size column exists only when the owner supports exact sizes, with totalSize as
    // its total.
    if (owner.exactSupported) {
      RetainedSizeColumn2 retainedSizeColumn = new RetainedSizeColumn2();
      retainedSizeColumn.setRetainedSize(owner.totalSize);
      columns.add(new ColumnDefinition<ObjectRecord>("Retained Size", new RetainedSizeComparator(), retainedSizeColumn, "Retained size of objects (in bytes)"));
    }
    // The owner may add its own columns before they are installed.
    owner.addColumns(columns);
    setColumns(columns, 0);
  }

  @Override
  protected ObjectRecord[] getRoots() {
    if (roots == null) {
      // Each group's total is a two-slot array of object count and shallow bytes. The order list
      // keeps groups in the order their first object appears.
      HashMap<RetainedNode, long[]> totals = new HashMap<>();
      ArrayList<RetainedNode> order = new ArrayList<>();
      BitIterator it = owner.objects.iterator();
      while (it.advance()) {
        int id = it.getCurrent();
        RetainedNode group = owner.groupAt(id);
        long[] total = totals.get(group);
        if (total == null) {
          total = new long[2];
          totals.put(group, total);
          order.add(group);
        }
        total[0]++;
        total[1] += owner.snapshot.getShallowSize(id);
      }
      ArrayList<ObjectRecord> result = new ArrayList<>(order.size());
      for (RetainedNode group : order) {
        long[] total = totals.get(group);
        // The count is narrowed to int for the row; the byte total stays long.
        ObjectRecord row = rowOf(group, (int) total[0], total[1]);
        // Each row goes under the row of the next group out; a row that existed before is linked
        // upwards already.
        boolean linked = false;
        if (owner.usesBiggestFinder()) {
          // Example: classes A (3 objects, 48 bytes) and B (2, 32) in package p. When A is
          // processed, p is new, so A's row is added under it, p becomes a root and gets 3 and 48.
          // When B is processed, p is known, so B's row is added under p and linked becomes true.
          // The outer packages then only grow, and p ends with 5 and 80.
          for (RetainedNode outer : owner.expandGroup(group)) {
            ObjectRecord outerRow = rows.get(outer);
            boolean known = outerRow != null;
            if (!known) {
              outerRow = rowOf(outer, 0, 0);
            }
            if (!linked) {
              children.computeIfAbsent(outerRow, k -> new ArrayList<>()).add(row);
            }
            // Once a known row is reached, its own link upwards already exists, so no further
            // child entries are added above it.
            linked |= known;
            // Every enclosing row's depth and shallowSize grow by this group's count and bytes.
            outerRow.depth += (int) total[0];
            outerRow.shallowSize += total[1];
            row = outerRow;
          }
        }
        // Only a chain that never met a known row becomes a new root, and the row added is the
        // outermost one.
        if (!linked) {
          result.add(row);
        }
      }
      roots = ObjectRecord.toArray(result);
    }
    return roots;
  }

  @Override
  protected Object[] computeChildren(Object parent) {
    ArrayList<ObjectRecord> result = children.get(parent);
    // Rows with no registered children get the shared empty array.
    return result == null ? ObjectRecord.EMPTY : ObjectRecord.toArray(result);
  }

  @Override
  protected boolean hasNoChildren(Object node) {
    // A node is a leaf outside tree mode, when the owner says its group has no children, or when
    // the superclass says so.
    return !owner.usesBiggestFinder() || !owner.hasChildren(owner.groupOf((ObjectRecord) node)) || super.hasNoChildren(node);
  }

  private ObjectRecord rowOf(RetainedNode group, int count, long shallowSize) {
    // Every new row is registered in rows, so a later group finds it when it looks up its
    // enclosing groups.
    ObjectRecord row = new ObjectRecord(group, count, shallowSize, 0, Integer.MIN_VALUE, Long.MIN_VALUE);
    rows.put(group, row);
    return row;
  }
}
