/*
 * Closes a rebuild opened by BeginRebuildVisitor: it asserts the row is flagged, fires its
 * thread-state listeners, then clears the flag so a new begin pass can run.
 */
package com.alvero.ui.timeline;

import com.alvero.util.AbstractConsumer;
import com.alvero.util.Asserts;

class EndRebuildVisitor extends AbstractConsumer<StateRow> {
    final ThreadStatesModel model;

    public EndRebuildVisitor(final ThreadStatesModel model) {
        super();
        this.model = model;
    }

    @Override
    protected void handle(final StateRow node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            if (!node.flagged) {
                Asserts.fail();
            }
            node.threadState.fireListeners();
            node.flagged = false;
        }
    }
}
