/*
 * Bar cell that shows a process node's rank against a fixed total of 100, with the numeric value
 * hidden. Rows that are not process nodes show no total.
 */
package com.alvero.attach.ui;

import com.alvero.ui.ValueBar;
import com.alvero.ui.ValueFormat;
import com.alvero.util.Result;

import org.jetbrains.annotations.NotNull;

final class ConnectionCounter extends ValueBar {
    final ProcessTableModel owner;

    public ConnectionCounter(ProcessTableModel owner) {
        super(ValueFormat.HIDE_VALUE);
        this.owner = owner;
    }

    protected void updateNode(@NotNull AttachNode node) {
        if (!(node instanceof ProcessNode)) {
            this.clearTotal();
        } else {
            // getRank fills the result with whether the rank is non-negative. A rank of 40 gives a
            // bar of 40 out of 100, while -1 still sets the value but clears the total.
            Result result = new Result();
            this.setValue(((ProcessNode)node).getRank(result));
            if (result.get()) {
                this.setTotal(100L);
            } else {
                this.clearTotal();
            }

        }
    }

    @Override
    protected void update(@NotNull Object value) {
        this.updateNode((AttachNode)value);
    }
}
