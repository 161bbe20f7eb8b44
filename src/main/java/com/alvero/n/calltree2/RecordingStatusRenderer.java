/*
 * Renders a table name in the clear-tables list and, for names in the owning dialog's
 * knownTableNames, adds an icon and a note that recording is stopped.
 */
package com.alvero.n.calltree2;

import com.alvero.treetable.CellRenderState;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.IconCache;
import com.alvero.ui.Spacing;

class RecordingStatusRenderer extends AbstractDataRenderer<String> {
    final ClearTablesDialog owner;
    final TableColumnModel2 parent;

    public RecordingStatusRenderer(TableColumnModel2 panel, ClearTablesDialog owner) {
        this.parent = panel;
        this.owner = owner;
    }

    @Override
    protected final void configure(CellRenderState<? extends String> state) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String value = state.value;
        setText(value);
        // Reaches the dialog through the model rather than the owner field; both refer to the same
        // dialog when TableColumnModel2 builds this renderer.
        if (parent.owner.knownTableNames.contains(value)) {
            setSpacing(Spacing.small);
            setIcon(IconCache.loadIcon("/table_full.png"));
            setSpacing(Spacing.small);
            // setText appends, so the status text follows the name and the icon.
            setText("full - recording is stopped");
        }
    }
}
