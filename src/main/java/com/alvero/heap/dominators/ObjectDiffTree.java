/*
 * Supplies a flat list of classes whose object count or shallow size differs between the baseline
 * and current counts of a ClassDiffPanel. Unlike DiffClassTreeModel it does no package grouping
 * and passes no row filter; it drops unchanged classes itself while building rows.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassName;
import com.alvero.n.allocations.ObjectOrderComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.allocations.ObjectTableModel;
import com.alvero.treetable.ColumnDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

final class ObjectDiffTree extends ObjectTableModel {
    final ClassDiffPanel snapshots;

    public ObjectDiffTree(ClassDiffPanel snapshots) {
        super(null);
        this.snapshots = snapshots;

        // Base totals are read from the baseline once here, not on each rebuild of the rows.
        ObjectCountDiffColumn countColumn = new ObjectCountDiffColumn();
        countColumn.setBaseObjects(snapshots.baseline.getTotalCount());

        SizeColumn sizeColumn = new SizeColumn();
        sizeColumn.setBaseSize(snapshots.baseline.getTotalSize());

        List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
        columns.add(new ColumnDefinition("Name", new ObjectOrderComparator(), new ValueRenderer(true)));
        columns.add(new ColumnDefinition("Objects (+/-)", new ObjectCountComparator(), countColumn, "Differences in number of objects"));
        columns.add(new ColumnDefinition("Size (+/-)", new SizeComparator(), sizeColumn, "Differences in shallow size of objects (in bytes)"));
        setColumns(columns, 1);
    }

    protected ObjectRecord[] buildRows() {
        HashSet<ClassName> objects = DiffPanel.collectObjects(snapshots.baseline, snapshots.current);
        List<ObjectRecord> result = new ArrayList<ObjectRecord>(objects.size() / 2);
        // The HashSet's iteration order decides the row order before any sort.
        for (ClassName topic : objects) {
            // Both differences are current minus baseline, so growth is positive.
            int diff = snapshots.current.getCount(topic) - snapshots.baseline.getCount(topic);
            long sizeDiff = snapshots.current.getSize(topic) - snapshots.baseline.getSize(topic);
            // A class is kept if either difference is non-zero: a count of 4 to 4 with a size of
            // 96 to 128 gives diff 0 and sizeDiff 32, and the row stays.
            if (diff != 0 || sizeDiff != 0) {
                result.add(new ObjectRecord(topic, 0, 0, 0, diff, sizeDiff));
            }
        }
        ObjectRecord[] result1 = ObjectRecord.toArray(result);
        if (result1 == null) throw new IllegalStateException("Method must not return null");
        return result1;
    }

    @Override
    protected Object[] getRoots() {
        ObjectRecord[] result = buildRows();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
}
