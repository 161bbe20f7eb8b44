/*
 * Opens a timing update on each visited row: it asserts the row is unflagged, then flags it so
 * EndUpdateVisitor can close the update.
 */
package com.alvero.ui.timeline;

import com.alvero.util.AbstractConsumer;
import com.alvero.util.Asserts;
import com.alvero.util.Result;

class BeginUpdateVisitor extends AbstractConsumer<StateRow> {
    final Result result;
    final ThreadStatesModel model;

    public BeginUpdateVisitor(final ThreadStatesModel model, final Result result) {
        super();
        this.model = model;
        this.result = result;
    }

    @Override
    protected void handle(final StateRow node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            if (node.flagged) {
                Asserts.fail();
            }
            // When the shared result is true, all timing data is cleared before the update begins.
            if (this.result.get()) {
                node.timing.clearAll();
            }
            node.timing.beginUpdate();
            node.flagged = true;
        }
    }
}
