/*
 * Tree model for the upper exceptions table. Roots and children are built from the snapshot's
 * exception ranges and grouped by exception class or by thread, as the panel's selector says. The
 * columns are a name column sorted without regard to case, followed by one value bar and
 * comparator per ThrowCountMeasure, all of which read counts through ExceptionEntry.getValue with
 * the panel's hiding choice. Each row is identified by its (thread, class) pair, which serves as
 * its key and as its tree-path component. Subclasses decide through isFilterActive whether rows
 * ever get children.
 */
package com.alvero.legend;

import com.alvero.heap.model.ClassName;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.util.Asserts;
import com.alvero.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

abstract class ExceptionTableBase extends FilteredTreeModel
{
    private final SnapshotDatabase db;
    private final ExceptionsPanel panel;

    public ExceptionTableBase(SnapshotDatabase db, ExceptionsPanel panel, ThrowCountMeasure[] columns, AbstractDataRenderer<ExceptionEntry> titlePainter) {
        super(ExceptionEntry.EMPTY);
        if (db == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (panel == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (columns == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        if (titlePainter == null) throw new IllegalArgumentException("Parameter 4 must not be null");
        Asserts.arrayFilled(columns);
        this.db = db;
        this.panel = panel;
        List<ColumnDefinition<ExceptionEntry>> definitions = new ArrayList();
        ColumnDefinition<ExceptionEntry> def = new ColumnDefinition<>(
                "Name",
                (a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()),
                titlePainter);
        definitions.add(def);
        for (ThrowCountMeasure column : columns)
        {
            // The third argument is true when there are several columns, and ValueColumn then
            // skips setTotal, so a bar shows a total only in the single-column case.
            def = new ColumnDefinition<ExceptionEntry>(column, new ValueComparator(this, column), new ValueColumn(this, column, columns.length != 1));
            definitions.add(def);
        }

        this.setColumns(definitions, 1);
    }

    protected abstract boolean isFilterActive();

    protected ExceptionEntry[] getEntries() {
        ExceptionEntry[] result = findEntries(null);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * @param row row not null
     * @return array of never null
     */
    protected ExceptionEntry[] getEntriesFor(ExceptionEntry row) {
        if (row == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        ExceptionEntry[] result = findEntries(row);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * @param parent parent row, may be null
     */
    private ExceptionEntry[] findEntries(ExceptionEntry parent) {
        // With the filter active, every row is a leaf, so any child request gets an empty array.
        if (this.isFilterActive() && parent != null) {
            ExceptionEntry[] emptyEntries = ExceptionEntry.EMPTY;
            if (emptyEntries != null) {
                return emptyEntries;
            }
        }
        else {
            ProfileThread parentThread =
                    parent != null ? parent.thread : null;
            ClassName parentExceptionClass = parent != null ? parent.exceptionClass : null;

            // A row with both a thread and a class is already on the second level and has no
            // children.
            if (parentThread != null &&
                    parentExceptionClass != null)
            {
                ExceptionEntry[] emptyEntries = ExceptionEntry.EMPTY;
                if (emptyEntries != null) {
                    return emptyEntries;
                }
            }
            else {
                // Either side may be null, which findRanges treats as matching any thread or
                // class.
                ArrayList<ExceptionRange> ranges = db.getHeapInfo().findRanges(
                        parentThread,
                        parentExceptionClass,
                        this.isExcludingFiltered());
                // True at the root when grouped by class, and below the root when grouped by
                // thread. Then rows come from distinct range.exceptionClass values and show the
                // class name; otherwise they come from distinct threads.
                final boolean topLevel = panel.isGroupedByClass() ==
                    (
                        parentThread == null &&
                        parentExceptionClass == null
                    );
                List<ExceptionEntry> result = new ArrayList<>();
                if (topLevel) {
                    // E.g. grouped by thread, a root (T, null) gets one child (T, C) for each
                    // distinct class C thrown in T, and those children show the class name.
                    for (ClassName exceptionClass : ExceptionRangeList.classesOf(ranges)) {
                        ExceptionEntry node = new ExceptionEntry(
                            exceptionClass, parentThread, true);
                        result.add(node);
                    }
                }
                else {
                    for (ProfileThread thread :
                        ExceptionRangeList.threadsOf(ranges))
                    {
                        ExceptionEntry node = new ExceptionEntry(
                            parentExceptionClass, thread, false);
                        result.add(node);
                    }
                }

                // An empty list gives back the shared EMPTY array itself, because that array
                // already fits zero elements.
                ExceptionEntry[] resultArray = result.toArray(ExceptionEntry.EMPTY);
                if (resultArray != null) {
                    return resultArray;
                }
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Adds one pair per field, each in its own slot with null in the other; null fields are added
     * as they are.
     */
    public final void collectKeys(HashSet<Object> result, ExceptionEntry row) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (row == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // A thread-only pair and a class-only pair are exactly the keys of root rows under the two
        // groupings.
        result.add(new Pair(row.thread, null));
        result.add(new Pair(null, row.exceptionClass));
    }

    /**
     * A key is the (thread, exceptionClass) pair, so entries with the same fields map to the same
     * tree path.
     */
    public final Object toKey(ExceptionEntry node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Pair key = new Pair(
            node.thread, node.exceptionClass);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;

    }

    /**
     * True for complete (thread, class) rows, or for any row when the filter is active;
     * hasNoChildren returns this, so exactly these rows are leaves.
     */
    protected final boolean isRowValid(ExceptionEntry row) {
        if (row == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return
            this.isFilterActive() ||
            row.exceptionClass != null &&
            row.thread != null;
    }

    /**
     * Reads the panel's checkbox on every call, so values and sort order follow each toggle.
     */
    final boolean isExcludingFiltered() {
        return panel.isHidingFiltered();
    }

    @Override
    public Object toPathComponent(Object keyCandidate) {
        if (keyCandidate == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Object result = this.toKey((ExceptionEntry) keyCandidate);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;

    }

    /**
     * Adds the root-level keys related to the row, through collectKeys.
     */
    @Override
    public void collectNodes(HashSet result, Object keyCandidate) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (keyCandidate == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.collectKeys(result, (ExceptionEntry) keyCandidate);
    }

    @Override
    protected boolean hasNoChildren(Object node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return this.isRowValid((ExceptionEntry) node);
    }

    /**
     * computeChildren and getRoots both go through findEntries, with the parent row or with null
     * for the roots.
     */
    @Override
    protected Object[] computeChildren(Object parentKey) {
        if (parentKey == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ExceptionEntry[] result = getEntriesFor((ExceptionEntry) parentKey);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    protected Object[] getRoots() {
        ExceptionEntry[] entries = getEntries();
        if (entries == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return entries;
    }
}
