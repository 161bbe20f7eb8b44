/*
 * Table column renderer that shows the user a process runs as, for process rows only. When the
 * user is null or the row is another node type, no text is set here.
 */
package com.alvero.attach.ui;

import com.alvero.attach.ProcessInfo2;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderState;

import org.jetbrains.annotations.NotNull;

final class ProcessDetailsUpdater extends AbstractDataRenderer<AttachNode> {
    final ProcessTableModel owner;

    private ProcessDetailsUpdater(ProcessTableModel owner) {
        this.owner = owner;
    }

    @Override
    protected final void configure(@NotNull CellRenderState<? extends AttachNode> state) {
        AttachNode node = (AttachNode)state.value;
        if (node instanceof ProcessNode) {
            ProcessInfo2 process = ((ProcessNode)node).getProcess();
            if (process.user != null) {
                this.setText(process.user);
            }

        }
    }

    /**
     * Extra constructor that ignores the EmptyNode argument and delegates to the private one.
     */
    ProcessDetailsUpdater(ProcessTableModel owner, EmptyNode placeholder) {
        this(owner);
    }
}
