/*
 * A tree table over the outgoing-references model whose column sort can also refilter the
 * candidate objects. When the model holds candidates and its limit was exceeded, sortBy asks the
 * model to refilter by the chosen column and direction, then refreshes and sorts on the event
 * thread; otherwise it only sorts. This work runs inline when the model has no component, and
 * inside a progress dialog when it has one.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ProgressDialog;
import com.alvero.export.ExportName;
import com.alvero.treetable.NarrowMode;
import com.alvero.treetable.NarrowingOptions;
import com.alvero.treetable.SearchScope;
import com.alvero.treetable.TreeTable;
import org.jetbrains.annotations.NotNull;

import java.awt.EventQueue;

public final class OutgoingRefExplorer extends TreeTable<Columns> {

    final OutgoingReferences model;

    public OutgoingRefExplorer(OutgoingReferences model, @NotNull String name, @NotNull ExportName exportName) {
        super(model.adapter, "outgoing-ref-explorer", name, exportName);
        this.model = model;
    }

    @NotNull
    @Override
    protected NarrowingOptions createDefaultSettings() {
        return new NarrowingOptions(SearchScope.EXISTING, NarrowMode.NARROW_DOWN);
    }

    @Override
    public void sortBy(int columnIndex, boolean ascending) {
        // TreeTable's constructor sorts before model is set, when there is nothing to refilter.
        if (model == null) {
            // Deferring lets applySort run after construction has completed.
            EventQueue.invokeLater(() -> applySort(columnIndex, ascending));
            return;
        }
        Runnable r = () -> {
            if (model.candidates != null && model.limitExceeded) {
                // Direction is passed as 1 for ascending and -1 for descending.
                model.filterObjects(columnIndex, ascending ? 1 : -1);
                EventQueue.invokeLater(() -> {
                    refreshTree();
                    applySort(columnIndex, ascending);
                });
            } else {
                EventQueue.invokeLater(() -> applySort(columnIndex, ascending));
            }
        };
        if (model.component == null) {
            r.run();
        } else {
            new ProgressDialog("Looking for Objects...", 0, tracker -> r.run());
        }
    }
}
