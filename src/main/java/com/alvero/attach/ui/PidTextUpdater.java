/*
 * Right-aligned table column that shows the pid of process rows, formatted by
 * ControllerUtil.getPresentablePidString. This renderer sets no text for other node types.
 */
package com.alvero.attach.ui;

import com.alvero.api.ControllerUtil;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.HorizontalAlignment;

import org.jetbrains.annotations.NotNull;

final class PidTextUpdater extends AbstractDataRenderer<AttachNode> {
    final ProcessTableModel owner;

    private PidTextUpdater(ProcessTableModel owner) {
        this.owner = owner;
    }

    @Override
    protected final void configure(@NotNull CellRenderState<? extends AttachNode> state) {
        AttachNode node = (AttachNode)state.value;
        if (node instanceof ProcessNode) {
            this.setText(ControllerUtil.getPresentablePidString(((ProcessNode)node).getProcess().pid));
        }
    }

    @Override
    @NotNull
    public HorizontalAlignment getHorizontalAlignment() {
        HorizontalAlignment alignment = HorizontalAlignment.RIGHT;
        return alignment;
    }

    /**
     * Extra constructor that ignores the EmptyNode argument and delegates to the private one.
     */
    PidTextUpdater(ProcessTableModel owner, EmptyNode placeholder) {
        this(owner);
    }
}
