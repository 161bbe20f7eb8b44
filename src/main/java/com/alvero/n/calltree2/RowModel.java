/*
 * Tree model for the grouped events table. The roots are the view's rows, and each aggregated row
 * expands into fresh SingleRow children, one per member index. The constructor builds the column
 * list in a fixed order: the "Row" label column, each data column with any derived columns after
 * it, the optional per-table columns, and then the aggregator's own columns. Rows are identified
 * in tree paths by their keys: a copied long array for aggregated rows and a boxed index for
 * single rows.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.Aggregator;
import com.alvero.snapshot.AggregateNode;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class RowModel extends FilteredTreeModel {
    final CallTreePanel view;

    public RowModel(CallTreePanel view) {
        super(Row.EMPTY);
        this.view = view;
        ArrayList columns = new ArrayList();
        // The "Row" column sorts by indexOf, which is the member count for groups and the size for
        // single rows.
        columns.add(new ColumnDefinition("Row", (first, second) -> {
            return Assertions.compare(this.indexOf((Row)first), this.indexOf((Row)second));
        }, new RowLabelRenderer(this, view)));
        // The aggregator depends on the view's filter, so the derived, counter, info and aggregate
        // columns follow that filter.
        Aggregator aggregator = view.snapshot.getAggregator(view.viewFilter);
        EventColumn[] dataColumns = view.node.getDataColumns();
        int count = dataColumns.length;

        int i;
        for(i = 0; i < count; ++i) {
            EventColumn column = dataColumns[i];
            view.addColumnFor(columns, column);
            // The resource column is placed directly after a data column named "Class", when the
            // table has one.
            if(view.node.resourceColumn != null && column.getName().equals("Class")) {
                view.addColumnFor(columns, view.node.resourceColumn);
            }

            // Derived columns come right after the data column they belong to.
            AggregateNode[] derivedColumns = aggregator.getDerivedColumns(column);
            int derivedCount = derivedColumns.length;

            for(int j = 0; j < derivedCount; ++j) {
                AggregateNode derivedColumn = derivedColumns[j];
                view.addColumnFor(columns, derivedColumn);
            }
        }

        // Each of these is passed to addOptionalColumn, which is given the value even when the
        // table or aggregator may not supply one.
        view.addOptionalColumn(columns, view.node.childIndex);
        view.addOptionalColumn(columns, aggregator.getCounter(view.node));
        view.addOptionalColumn(columns, aggregator.getInfo(view.node));
        view.addOptionalColumn(columns, view.node.threadColumn);
        view.addOptionalColumn(columns, view.node.frameColumn);
        view.addOptionalColumn(columns, view.node.startTimeColumn);
        view.addOptionalColumn(columns, view.node.endTimeColumn);
        view.addOptionalColumn(columns, view.node.exceptionColumn);
        // Aggregate columns go last, after all data and optional columns.
        AggregateNode[] aggregateColumns = aggregator.getColumns(view.node);
        count = aggregateColumns.length;

        for(i = 0; i < count; ++i) {
            AggregateNode aggregateColumn = aggregateColumns[i];
            view.addColumnFor(columns, aggregateColumn);
        }

        this.setColumns(columns, 0);
    }

    /**
     * Any Row subclass other than the two handled here causes an IllegalArgumentException.
     */
    int indexOf(Row row) {
        if(row instanceof AggregatedRow) {
            return ((AggregatedRow)row).bits.size();
        } else if(row instanceof SingleRow) {
            return this.view.node.getSizeAt(((SingleRow)row).row);
        } else {
            throw new IllegalArgumentException("Unknown row: " + row);
        }
    }

    @NotNull
    public final Object keyOf(@NotNull Row row) {
        return row.getKey();
    }

    @NotNull
    protected Row[] allRows() {
        // Copies the panel's current row list on each call, so the model never holds the view's
        // collection.
        return this.view.rows.toArray(Row.EMPTY);
    }

    @NotNull
    protected Row[] childrenOf(@NotNull Row row) {
        if(row instanceof AggregatedRow) {
            // Children are rebuilt on every call, in the order the IntSet returns its members.
            int[] members = ((AggregatedRow)row).bits.toArray();
            SingleRow[] children = new SingleRow[members.length];

            for(int i = 0; i < members.length; ++i) {
                children[i] = new SingleRow(members[i]);
            }

            return children;
        } else {
            // Single rows are always leaves.
            return Row.EMPTY;
        }
    }

    @NotNull
    public SnapshotDatabase getProfile() {
        return this.view.snapshot;
    }

    @NotNull
    public EventTable getRoot() {
        return this.view.node;
    }

    @NotNull
    @Override
    public Object toPathComponent(@NotNull Object node) {
        // Paths use keys rather than row objects, because childrenOf creates new SingleRow
        // instances each time.
        return this.keyOf((Row)node);
    }

    @NotNull
    @Override
    protected Object[] computeChildren(@NotNull Object node) {
        return this.childrenOf((Row)node);
    }

    @NotNull
    @Override
    protected Object[] getRoots() {
        return this.allRows();
    }
}
