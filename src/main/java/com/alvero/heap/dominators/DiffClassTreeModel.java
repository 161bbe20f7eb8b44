/*
 * Supplies the rows of a tree that compares two object counts, grouped by package. getRoots yields
 * one root row for the root of the panel's package tree, and computeChildren expands a package row
 * into rows for its sub-packages followed by its classes, while class rows have no children. Each
 * row carries the after-minus-before change in object count and shallow size, and package rows sum
 * those changes over every class beneath them. The NonZeroDiffFilter passed to the superclass
 * accepts only rows whose change fields are set and non-zero.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassName;
import com.alvero.heap.model.MemoryPackage;
import com.alvero.n.allocations.ObjectOrderComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.allocations.ObjectTableModel;
import com.alvero.treetable.ColumnDefinition;

import java.util.ArrayList;
import java.util.List;

final class DiffClassTreeModel extends ObjectTableModel {
    /**
     * Column renderers are kept as fields so that buildRows can give them the before-snapshot
     * totals each time the roots are rebuilt.
     */
    private final ObjectCountDiffColumn objectColumn = new ObjectCountDiffColumn();
    private final SizeColumn sizeColumn = new SizeColumn();
    /**
     * Source of the before and after counts and of the package tree; these are read through the
     * panel each time rows are built.
     */
    final DiffPanel panel;

    public DiffClassTreeModel(DiffPanel p) {
        super(new NonZeroDiffFilter());
        this.panel = p;
        List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
        columns.add(new ColumnDefinition("Packages and Classes", new ObjectOrderComparator(), new ValueRenderer(false)));

        columns.add(new ColumnDefinition("Objects (+/-)", new ObjectCountComparator(), objectColumn,
                "Differences in number of objects"));

        columns.add(new ColumnDefinition("Size (+/-)", new SizeComparator(), sizeColumn,
                "Differences in shallow size of objects (in bytes)"));
        setColumns(columns, 1);
    }

    /**
     * Positive when the class gained objects: before 10 and after 7 gives -3.
     */
    private int objectCountDiff(ClassName className) {
        return panel.after.getCount(className) - panel.before.getCount(className);
    }

    private long sizeDiff(ClassName className) {
        return panel.after.getSize(className) - panel.before.getSize(className);
    }

    /**
     * Walks the whole subtree: the package's own classes plus, recursively, each sub-package. A
     * package whose classes change by +5 and -3 and whose only sub-package totals +2 gives +4. The
     * walk is repeated for every package row built, so a deep subtree is summed again at each
     * level.
     */
    private int objectCountDiffInGroup(MemoryPackage group) {
        int result = 0;
        ClassName[] classes = group.getClasses();
        for (ClassName cls : classes) {
            result += objectCountDiff(cls);
        }
        MemoryPackage[] subGroups = group.getSubPackages();
        for (MemoryPackage g : subGroups) {
            result += objectCountDiffInGroup(g);
        }
        return result;
    }

    /**
     * Same recursive walk as objectCountDiffInGroup, summing shallow-size changes in a long.
     */
    private long sizeDiffInGroup(MemoryPackage group) {
        long result = 0;
        ClassName[] classes = group.getClasses();
        for (ClassName cls : classes) {
            result += sizeDiff(cls);
        }
        MemoryPackage[] subGroups = group.getSubPackages();
        for (MemoryPackage g : subGroups) {
            result += sizeDiffInGroup(g);
        }
        return result;
    }

    private ObjectRecord makeObjectItem(ClassName className) {
        int objectDiff = objectCountDiff(className);
        long sizeDiff = sizeDiff(className);
        return new ObjectRecord(className, 0, 0, 0, objectDiff, sizeDiff);
    }

    private ObjectRecord makeGroupItem(MemoryPackage group) {
        int objectDiff = objectCountDiffInGroup(group);
        long sizeDiff = sizeDiffInGroup(group);
        return new ObjectRecord(group, 0, 0, 0, objectDiff, sizeDiff);
    }

    protected ObjectRecord[] buildRows() {
        ObjectRecord rootItem = makeGroupItem(panel.differences.getRoot());

        // The columns show each difference against the before snapshot's totals, so those totals
        // are set again whenever the roots are rebuilt.
        objectColumn.setBaseObjects(panel.before.getTotalCount());
        sizeColumn.setBaseSize(panel.before.getTotalSize());

        // A single root; every other row is reached through childrenOf.
        ObjectRecord[] result = { rootItem };
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    protected ObjectRecord[] childrenOf(ObjectRecord parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (parent.target instanceof MemoryPackage) {
            MemoryPackage group = (MemoryPackage) parent.target;
            List<ObjectRecord> result = new ArrayList<ObjectRecord>();
            // Sub-package rows are added before class rows.
            MemoryPackage[] subGroups = group.getSubPackages();
            for (MemoryPackage g : subGroups) {
                result.add(makeGroupItem(g));
            }
            ClassName[] classes = group.getClasses();
            for (ClassName cls : classes) {
                result.add(makeObjectItem(cls));
            }
            ObjectRecord[] result1 = ObjectRecord.toArray(result);
            if (result1 != null) return result1;
        } else {
            // Class rows are leaves; any other target type is rejected.
            if (!(parent.target instanceof ClassName)) {
                throw new IllegalArgumentException("Unknown data.myData: " + parent.target);
            }
            ObjectRecord[] result2 = ObjectRecord.EMPTY;
            if (result2 != null) return result2;
        }
        throw new IllegalStateException("Method must not return null");
    }

    @Override
    protected Object[] computeChildren(Object parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Object[] result = childrenOf((ObjectRecord) parent);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    protected Object[] getRoots() {
        ObjectRecord[] result = buildRows();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
}
