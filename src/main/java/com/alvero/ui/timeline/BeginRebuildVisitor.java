/*
 * Opens a rebuild on each visited row: it asserts the row is not already flagged, resets its
 * thread state, then flags it so EndRebuildVisitor can check and clear the mark.
 */
package com.alvero.ui.timeline;

import com.alvero.util.AbstractConsumer;
import com.alvero.util.Asserts;

class BeginRebuildVisitor extends AbstractConsumer<StateRow> {
    final ThreadStatesModel model;

    public BeginRebuildVisitor(final ThreadStatesModel model) {
        super();
        this.model = model;
    }

    @Override
    protected void handle(final StateRow node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            if (node.flagged) {
                Asserts.fail();
            }
            node.threadState.reset();
            node.flagged = true;
        }
    }
}
