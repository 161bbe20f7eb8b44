/*
 * Pushes one count into each visited row's timing; callers set the count field before visiting,
 * and it starts at zero.
 */
package com.alvero.ui.timeline;

import com.alvero.util.AbstractConsumer;

final class SetCountVisitor extends AbstractConsumer<StateRow> {
    int count;

    SetCountVisitor() {
        super();
    }

    @Override
    protected void handle(final StateRow node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            node.timing.setCount(this.count);
        }
    }
}
