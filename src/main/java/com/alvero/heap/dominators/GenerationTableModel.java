/*
 * Builds the generations table: columns for description, time frame, object count, shallow size
 * and retained size, and one row per generation. loadRows groups the panel's objects into one set
 * per generation, then computes each set's count, shallow and retained size as parallel tasks and
 * turns each result into an ObjectRecord whose target is the generation number. getRoots calls
 * loadRows, so the grouping and size work is redone on every call.
 */
package com.alvero.heap.dominators;

import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.SizeCalculator;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.allocations.ObjectTableModel;
import com.alvero.treetable.ColumnDefinition;

import java.util.ArrayList;

final class GenerationTableModel extends ObjectTableModel {
  final GenerationsPanel owner;

  public GenerationTableModel(GenerationsPanel owner) {
    super(null);
    this.owner = owner;
    ObjectCountColumn2 countColumn = new ObjectCountColumn2();
    countColumn.setObjectCount(owner.objects.clearPadding());

    boolean hasInitialized = owner.snapshot.hasGenerations();
    ShallowSizeColumn shallowSizeColumn = new ShallowSizeColumn();
    // Without generation data the shallow and retained totals are fixed at 1 and the dominator
    // computer is not queried.
    shallowSizeColumn.setShallowSize(
        hasInitialized ? owner.snapshot.getDominatorComputer().getSize(owner.objects) : 1);

    RetainedSizeColumn2 retainedSizeColumn = new RetainedSizeColumn2();
    retainedSizeColumn.setRetainedSize(
        hasInitialized ? owner.snapshot.getDominatorComputer().getRetainedSize(owner.objects) : 1);

    ArrayList<ColumnDefinition<ObjectRecord>> cs = new ArrayList<>();

    // The Description and Time Frame columns share GenerationComparator, differing only in its
    // byTimeFrame flag.
    cs.add(new ColumnDefinition<>("Description", new GenerationComparator(owner, false),
        new GenerationNameRenderer(owner)));
    cs.add(
        new ColumnDefinition<>("Time Frame", new GenerationComparator(owner, true), new GenerationTimeFrameRenderer(owner),
            "Generation time frame").withSortOrder(1));
    cs.add(new ColumnDefinition<>("Objects", new ObjectCountComparator(), countColumn,
        "Number of objects"));
    cs.add(new ColumnDefinition<>("Shallow Size", new ShallowSizeComparator(), shallowSizeColumn,
        "Shallow size of objects (in bytes)"));
    cs.add(new ColumnDefinition<>("Retained Size", new RetainedSizeComparator(),
        retainedSizeColumn, "Retained size of objects (in bytes)"));
    setColumns(cs, 1);
  }

  protected ObjectRecord[] loadRows() {
    // A snapshot without generations yields no rows, leaving the table to show the empty text
    // chosen by GenerationsPanel.
    if (!owner.snapshot.hasGenerations()) {
      ObjectRecord[] vs = ObjectRecord.EMPTY;
      if (vs == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return vs;
    }

    // group the objects by generation
    IntMap<SnapshotObject> generationSet = new IntMap<>();
    {
      BitIterator it = owner.objects.iterator();
      while (it.advance()) {
        int pid = it.getCurrent();
        int generation = owner.snapshot.getGenerationOrMax(pid);
        SnapshotObject set = generationSet.get(generation);
        if (set == null) {
          set = owner.snapshot.newObjectSet();
          generationSet.put(generation, set);
        }
        set.set(pid);
      }
    }

    ObjectRecord[] vs;
    {
      ParallelExecutor<ObjectRecord> calculator = new ParallelExecutor<>();
      SizeCalculator sizeCalculator = owner.snapshot.getDominatorComputer();
      // One task is submitted per generation, and each task reads only its own set.
      generationSet.forEachEntry((g, p) -> {
        calculator.submit(() -> {
          int clearPadding = p.clearPadding();
          long size = sizeCalculator.getSize(p);
          long retained = sizeCalculator.getRetainedSize(p);
          // The generation number becomes the row's target, which GenerationsPanel.generationOf
          // reads back for the comparators and renderers.
          return new ObjectRecord(g, clearPadding, size, retained, Integer.MIN_VALUE,
              Long.MIN_VALUE);
        });
        return true;
      });
      vs = ObjectRecord.toArray(calculator.collectResults());
    }
    if (vs == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return vs;
  }

  @Override
  protected Object[] getRoots() {
    Object[] vs = loadRows();
    if (vs == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return vs;
  }
}
