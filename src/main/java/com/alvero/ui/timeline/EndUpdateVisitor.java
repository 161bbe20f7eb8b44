/*
 * Closes a timing update opened by BeginUpdateVisitor: it asserts the row is flagged, ends the
 * update on its timing, then clears the flag for the next begin pass.
 */
package com.alvero.ui.timeline;

import com.alvero.util.AbstractConsumer;
import com.alvero.util.Asserts;

class EndUpdateVisitor extends AbstractConsumer<StateRow> {
    final ThreadStatesModel model;

    public EndUpdateVisitor(final ThreadStatesModel model) {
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
            node.timing.endUpdate();
            node.flagged = false;
        }
    }
}
