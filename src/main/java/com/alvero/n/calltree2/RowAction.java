/*
 * An action that shows CPU usage for the current selection, using a filter the panel builds from
 * isApplicable. It is enabled only while exactly one tree row is selected.
 */
package com.alvero.n.calltree2;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;

abstract class RowAction extends ActionItem<UiContext> {
    final CallTreePanel view;

    private RowAction(CallTreePanel view) {
        this.view = view;
    }

    @Override
    public final void performAction(@NotNull UiContext context) {
        // The subclass's isApplicable result is passed as the intersecting flag of createFilter.
        this.view.window.showCpuUsage(this.view.createFilter(this.isApplicable()));
    }

    protected abstract boolean isApplicable();

    @Override
    public final void beforeAction(@NotNull UiContext context) {
        this.setEnabled(this.view.treeTable.getSingleSelected() != null);
    }

    public RowAction(CallTreePanel view, ExpandAllListener marker) {
        this(view);
    }
}
