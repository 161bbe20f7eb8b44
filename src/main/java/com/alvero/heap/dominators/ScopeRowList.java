/*
 * Table model of reachability scopes for the panel. The constructor computes the object count,
 * shallow size and retained size of the whole set, and builds four columns whose renderers show
 * each row against those totals. Rows are built on the first getRows call. Each object goes into
 * one of four sets by its root type. Each set's count, shallow size and retained size are then
 * computed as parallel tasks, and the result is cached.
 */
package com.alvero.heap.dominators;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.SizeCalculator;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.allocations.ObjectTableModel;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

final class ScopeRowList extends ObjectTableModel {
  private ObjectRecord[] rows;
  final ReachabilityPanel panel;
  boolean hasEmptyGroup;

  public ScopeRowList(ReachabilityPanel panel) {
    // While the show-empty preference is on, every row passes; otherwise only scopes with at least
    // one object pass.
    super(x -> ReachabilityPanel.showEmptyOption.getValue() ? true : !ReachabilityPanel.entryOf(x).objects.isEmpty());
    this.panel = panel;

    SizeCalculator computer = panel.heap.getDominatorComputer();
    // The value returned by clearPadding serves as the instance count of the whole set.
    int instanceCount = panel.objectSet.clearPadding();
    long shallowSize = computer.getSize(panel.objectSet);
    long retainedSize = computer.getRetainedSize(panel.objectSet);

    ObjectCountColumn2 v2 = new ObjectCountColumn2();
    v2.setObjectCount(instanceCount);

    ShallowSizeColumn shallowRenderer = new ShallowSizeColumn();
    shallowRenderer.setShallowSize(shallowSize);

    RetainedSizeColumn2 retainedRenderer = new RetainedSizeColumn2();
    retainedRenderer.setRetainedSize(retainedSize);

    ArrayList<ColumnDefinition> columns = new ArrayList<>();

    columns.add(new ColumnDefinition("Description", new KindComparator(), new DescriptionColumn()));
    columns.add(new ColumnDefinition("Objects", new ShallowSizeComparator2(), v2, "Number of objects"));
    columns.add(new ColumnDefinition("Shallow Size", new ShallowSizeComparator(), shallowRenderer, "Shallow size of objects (in bytes)"));
    columns.add(new ColumnDefinition("Retained Size", new RetainedSizeComparator(), retainedRenderer,
        "Retained size of objects (in bytes)"));

    setColumns(columns, 1);
  }

  protected ObjectRecord @NotNull [] getRows() {
    // Rows are computed once and cached; later calls return the same array.
    if (this.rows == null) {
      SnapshotObject strong = panel.heap.newObjectSet();
      SnapshotObject weakOrSoft = panel.heap.newObjectSet();
      SnapshotObject finalizer = panel.heap.newObjectSet();
      SnapshotObject jniWeak = panel.heap.newObjectSet();

      BitIterator objects = panel.objectSet.iterator();

      while (objects.advance()) {
        int objectId = objects.getCurrent();
        // Each object lands in exactly one set, and any root type outside the four handled cases
        // fails the assertion.
        switch (panel.heap.getRootType(objectId)) {
          case STRONG:
            strong.set(objectId);
            break;
          case WEAK_OR_SOFT:
            weakOrSoft.set(objectId);
            break;
          case FINALIZER:
            finalizer.set(objectId);
            break;
          // Unreachable objects are collected into the set named jniWeak, which is shown as the
          // UNREACHABLE scope.
          case UNREACHABLE:
            jniWeak.set(objectId);
            break;
          default:
            Asserts.fail();
            break;
        }
      }

      ArrayList<ScopeEntry> list = new ArrayList<>();

      // All four scopes are added even when empty; the model's filter hides empty ones later when
      // the preference is off.
      list.add(new ScopeEntry(Reachability.STRONG, strong));
      list.add(new ScopeEntry(Reachability.WEAK_OR_SOFT, weakOrSoft));
      list.add(new ScopeEntry(Reachability.FINALIZER, finalizer));
      list.add(new ScopeEntry(Reachability.UNREACHABLE, jniWeak));

      ParallelExecutor<ObjectRecord> pool = new ParallelExecutor<>();

      for (ScopeEntry item : list) {
        pool.submit(() -> {
          SnapshotObject items = item.objects;
          int count = items.clearPadding();
          // Any empty scope sets hasEmptyGroup, which the panel reads when deciding whether to add
          // the checkbox.
          if (count == 0)
            hasEmptyGroup = true;

          SizeCalculator sizeCalculator = panel.heap.getDominatorComputer();
          return new ObjectRecord(item, count, sizeCalculator.getSize(items), sizeCalculator.getRetainedSize(items),
              Integer.MIN_VALUE, Long.MIN_VALUE);
        });
      }

      // Waits for all four tasks and keeps submission order, so rows follow the list order above;
      // a failed task is rethrown wrapped.
      ArrayList<ObjectRecord> instances = pool.collectResults();

      this.rows = ObjectRecord.toArray(instances);
    }

    return rows;
  }

  @Override
  protected Object @NotNull [] getRoots() {
    return getRows();
  }
}
