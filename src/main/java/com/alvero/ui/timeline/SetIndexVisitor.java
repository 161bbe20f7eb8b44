/*
 * Pushes one index into each visited row's timing; callers set the index field before visiting,
 * and it starts at zero.
 */
package com.alvero.ui.timeline;

import com.alvero.util.AbstractConsumer;

final class SetIndexVisitor extends AbstractConsumer<StateRow> {
    int index;

    SetIndexVisitor() {
        super();
    }

    @Override
    protected void handle(final StateRow node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            node.timing.setIndex(this.index);
        }
    }
}
