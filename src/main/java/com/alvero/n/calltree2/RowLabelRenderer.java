/*
 * Renders the "Row" cell. An aggregated row shows how many event rows it holds, with the unit in
 * singular or plural. A single row shows "#" followed by the size the table reports for that row.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.CellRenderState;
import org.jetbrains.annotations.NotNull;

class RowLabelRenderer extends AbstractDataRenderer<Row> {
    final CallTreePanel view;
    final RowModel owner;

    public RowLabelRenderer(RowModel owner, CallTreePanel view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    protected final void configure(@NotNull CellRenderState<? extends Row> state) {
        Row row = state.value;
        if(row instanceof AggregatedRow) {
            // For an aggregated row, indexOf returns its member count; for example, 1 gives "1
            // row" and 12 gives "12 rows".
            int count = this.owner.indexOf(row);
            this.append(Formats.formatValue(count));
            this.append(count == 1?" row":" rows");
        } else {
            this.append("#");
            // The number shown here is node.getSizeAt for the row, the same value indexOf returns
            // for single rows.
            this.append(Integer.toString(this.owner.view.node.getSizeAt(((SingleRow)row).row)));
        }

    }
}
