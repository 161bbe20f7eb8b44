/*
 * Table model that buckets the panel's target objects into fixed shallow size ranges and builds
 * one summary record per range. The constructor computes the object count, shallow size and
 * retained size of the whole target set, hands them to the column objects, and defines four
 * columns. getRanges fills the buckets lazily on first use and caches the records. getRoots
 * exposes them as the table's top level, and the row filter hides ranges that received no objects.
 */
package com.alvero.heap.dominators;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.SizeCalculator;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.allocations.ObjectTableModel;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Asserts;

import java.util.ArrayList;
import java.util.Collections;

import javax.annotation.Nonnull;

final class ShallowSizeRangeModel extends ObjectTableModel {

    final ObjectDistributionPanel panel;

    private ObjectRecord[] ranges;

    public ShallowSizeRangeModel(ObjectDistributionPanel panel) {
        // Row filter: ranges whose object set is empty are not shown.
        super(n -> {
            SizeRange range = ObjectDistributionPanel.rangeOf(n);
            return !range.objects.isEmpty();
        });

        this.panel = panel;

        SizeCalculator sizeCalculator = panel.snapshot.getDominatorComputer();
        // The int returned by clearPadding is taken as the object count for the whole target set.
        int maxObjects = panel.target.clearPadding();
        long shallowSize = sizeCalculator.getSize(panel.target);
        long retainedSize = sizeCalculator.getRetainedSize(panel.target);

        ObjectCountColumn2 objectsColumn = new ObjectCountColumn2();
        objectsColumn.setObjectCount(maxObjects);

        ShallowSizeColumn shallowSizeColumn = new ShallowSizeColumn();
        shallowSizeColumn.setShallowSize(shallowSize);

        RetainedSizeColumn2 retainedSizeColumn = new RetainedSizeColumn2();
        retainedSizeColumn.setRetainedSize(retainedSize);

        ArrayList<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
        columns.add(new ColumnDefinition("Shallow Size Range (bytes)", new SizeRangeComparator(), new SizeRangeRenderer()));
        columns.add(new ColumnDefinition("Objects", new ShallowSizeComparator2(), objectsColumn, "Number of objects"));
        columns.add(new ColumnDefinition("Shallow Size", new ShallowSizeComparator(), shallowSizeColumn, "Shallow size of objects (in bytes)"));
        columns.add(new ColumnDefinition("Retained Size", new RetainedSizeComparator(), retainedSizeColumn, "Retained size of objects (in bytes)"));

        setColumns(columns, 0);
    }

    @Nonnull
    protected ObjectRecord[] getRanges() {
        if (ranges == null) {
            // Upper bounds in bytes. Together with an open lowest range and an open top range they
            // give eight ranges: below 32, 32 up to 64, and so on up to 65536 up to 1048576, then
            // 1048576 and above.
            int[] ranges = {32, 64, 128, 1024, 4096, 65536, 1024 * 1024};
            ArrayList<SizeRange> rangeNodes = new ArrayList<SizeRange>();
            for (int i = 0; i < ranges.length; i++) {
                int range = ranges[i];
                // The first range gets no lower bound, and each later one starts at the previous
                // upper bound. This makes the ranges contiguous, with each upper bound exclusive.
                Integer minSize = i == 0 ? null : ranges[i - 1];
                rangeNodes.add(new SizeRange(panel, minSize, range));
            }
            // The top range has no upper bound and begins at the last bound, 1048576.
            rangeNodes.add(new SizeRange(panel, ranges[ranges.length - 1], null));

            // Largest ranges first, so each object lands in the first range whose lower bound it reaches
            Collections.reverse(rangeNodes);

            BitIterator it = panel.target.iterator();
            while (it.advance()) {
                int objectIndex = it.getCurrent();
                long shallowSize = panel.snapshot.getShallowSize(objectIndex);
                boolean c = false;
                for (SizeRange range : rangeNodes) {
                    // Scanning from the largest range, a size of 100 fails the lower bounds
                    // 1048576, 65536, 4096, 1024 and 128, then passes 64, so it lands in 64 up to
                    // 128. A size of 10 reaches the lowest range, whose null lower bound accepts
                    // anything.
                    if (range.minSize == null || shallowSize >= range.minSize) {
                        range.objects.add(objectIndex);
                        c = true;
                        break;
                    }
                }

                // Because the lowest range has no lower bound, every object is placed and this
                // branch is not reached.
                if (!c) {
                    Asserts.fail();
                }
            }

            ParallelExecutor<ObjectRecord> executor = new ParallelExecutor<ObjectRecord>();
            for (final SizeRange range : rangeNodes) {
                // Each task reads only its own range's object set, so the ranges are summarised
                // independently.
                executor.submit(() -> {
                    SnapshotObject objects = range.objects;
                    int objectCount = objects.clearPadding();
                    SizeCalculator sizeCalculator = panel.snapshot.getDominatorComputer();
                    long shallowSize = sizeCalculator.getSize(objects);
                    long retainedSize = sizeCalculator.getRetainedSize(objects);
                    // The record's target is the range itself, which rangeOf and the renderers
                    // rely on.
                    return new ObjectRecord(range, objectCount, shallowSize, retainedSize, Integer.MIN_VALUE, Long.MIN_VALUE);
                });
            }

            // Assigned once, after all tasks finish. Later calls return the same array without
            // rescanning the target set.
            this.ranges = ObjectRecord.toArray(executor.collectResults());
        }

        return ranges;
    }

    @Override
    protected Object[] getRoots() {
        ObjectRecord[] nodes = getRanges();
        return nodes;
    }
}
