/*
 * Base for per-node-type data access in the tree table: subclasses format, test and read a value
 * for a node and column, and this class turns each column into a cell handler, renderer and
 * comparator. createRenderer builds the handler through createCell and links it both ways with its
 * Swing adapter, so the handler reaches the adapter through setSource and the adapter calls back
 * into the handler. collectObjects and createNavigator serve click actions that need heap objects
 * or stack navigation.
 */
package com.alvero.n.calltree2;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ReferenceColumn;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.CellRenderer2;
import com.alvero.treetable.TreeTable;
import com.alvero.util.UnexpectedValueException;

import java.util.Comparator;

public abstract class ColumnSource<T> {
    protected static final String NOT_CLOSED_TEXT = "<Not closed>";
    /**
     * Sentinel value for getValue results; NumericValueCell leaves a parent row's cell empty when
     * it sees it.
     */
    protected static final long NO_VALUE = -2;
    protected static final String EMPTY_TEXT = "";
    protected static final String DASH_TEXT = "-";

    public final EventTable table;

    protected ColumnSource(EventTable table) {
        this.table = table;
    }

    protected abstract String formatValue(T treeNode, EventColumn column);

    protected abstract boolean isNullValue(T node, EventColumn column);

    protected abstract long getValue(T node, EventColumn column);

    public final ResultHandler<T> createCell(EventColumn column) {
        EventTable table = this.table;
        // This test must stay in step with the branches of ClickableColumn.accept, which throws
        // for any column it does not recognise; because it runs first, a reference column that is
        // also summable is still rendered as clickable text.
        if (column == table.frameColumn || column == table.threadColumn || column == table.startTimeColumn || column == table.endTimeColumn || column.isGroup() || column.isDetail() || column.isSummable()) {
            return new ClickableColumn(this, column, table);
        } else if (column instanceof ReferenceColumn) {
            ReferenceColumn referenceColumn = (ReferenceColumn) column;
            return new ObjectReferenceColumn(this, table, column, referenceColumn);
        } else if (column.isNumeric() || column.isSortable()) {
            return new NumericValueCell(this, column);
        } else {
            throw new IllegalArgumentException("Unknown column type: " + column);
        }
    }

    public final CellRenderer2<T> createRenderer(EventColumn column) {
        ResultHandler<T> cell = createCell(column);
        // createCell returns either NumericValueCell, a range handler, or ClickableColumn or
        // ObjectReferenceColumn, both delegating handlers, so the final branch is not reached by
        // those three.
        if (cell instanceof AbstractRangeHandler) {
            AbstractRangeHandler rangeHandler = (AbstractRangeHandler) cell;
            ValueCellAdapter renderer = new ValueCellAdapter(this, rangeHandler);
            rangeHandler.setSource(renderer);
            return renderer;
        } else if (cell instanceof AbstractDelegatingHandler) {
            AbstractDelegatingHandler delegatingHandler = (AbstractDelegatingHandler) cell;
            TreeCellAdapter adapter = new TreeCellAdapter(this, delegatingHandler, column);
            delegatingHandler.setSource(adapter);
            return adapter;
        } else {
            throw new UnexpectedValueException(cell);
        }
    }

    protected boolean isExcluded(SampledNode treeNode, EventColumn column) {
        return CallTreePanel.isExcluded(treeNode.getRow(), column, table);
    }

    public Comparator<T> createComparator(EventColumn column) {
        // Start/end time and group columns sort by value only when they are also numeric or
        // sortable; otherwise the column is rejected.
        if (column == table.frameColumn || column == table.threadColumn || column.isDetail() || column.isSummable()) {
            return new SampleComparator(this, column);
        } else if (column.isNumeric() || column.isSortable()) {
            return new ValueComparator(this, column);
        } else {
            throw new IllegalArgumentException("Unknown type: " + column);
        }
    }

    final SnapshotObject collectObjects(EventTable table, ReferenceColumn column, T selection) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (column == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (selection == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        HeapSnapshot heapSnapshot = table.store.requireLoaderInfo();
        SnapshotObject result = heapSnapshot.newObjectSet();
        // A sampled node contributes its one referenced object, read through the subclass
        // getValue; a parent node contributes one entry per child, read straight from the column
        // by child index.
        if (selection instanceof SampledNode) {
            int id = (int) getValue(selection, column);
            result.add(heapSnapshot.pendingRoots.get(id));
        } else {
            ((ParentNode) selection).getChildren().forEach(childNode -> {
                int id = (int) column.getValue(childNode);
                result.add(heapSnapshot.pendingRoots.get(id));
                return true;
            });
        }
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public SampleCountWriter createNavigator(TreeTable treeTable, SnapshotDatabase store) {
        if (treeTable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return new SampleCountWriter(this, treeTable, store);
    }
}
