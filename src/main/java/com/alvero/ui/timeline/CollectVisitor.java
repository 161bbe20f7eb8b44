/*
 * Appends each visited row that passes its own filter check to the shared result list, in visiting
 * order. Rows that fail are skipped, and the list is never cleared here.
 */
package com.alvero.ui.timeline;

import com.alvero.util.AbstractConsumer;

import java.util.ArrayList;

class CollectVisitor extends AbstractConsumer<StateRow> {
    final ArrayList result;
    final ThreadStatesModel model;

    public CollectVisitor(final ThreadStatesModel model, final ArrayList result) {
        super();
        this.model = model;
        this.result = result;
    }

    @Override
    protected void handle(final StateRow currentRow) {
        if (currentRow == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (currentRow.matchesFilter()) {
            this.result.add(currentRow);
        }
    }
}
