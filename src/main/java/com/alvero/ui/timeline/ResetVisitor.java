/*
 * Resets each visited row's timing and revalidates its thread state; unlike the begin and end
 * visitors, it neither checks nor changes the flagged mark.
 */
package com.alvero.ui.timeline;

import com.alvero.util.AbstractConsumer;

class ResetVisitor extends AbstractConsumer<StateRow> {
    final ThreadStatesModel model;

    public ResetVisitor(final ThreadStatesModel model) {
        super();
        this.model = model;
    }

    @Override
    protected void handle(final StateRow node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            node.timing.reset();
            node.threadState.revalidate();
        }
    }
}
