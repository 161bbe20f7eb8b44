/*
 * Walks the event tree depth first with an explicit stack, starting from events that have no
 * parent. For each event, visit decides whether its children are explored.
 */
package com.alvero.youmonitor.log;

import com.alvero.youmonitor.Event;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public abstract class DependencyWalker {

    protected abstract boolean visit(Event task);

    public void walk(final Build build) {
        if (build == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        walk(build.getItems());
    }

    public void walk(final List<? extends Event> items) {
        if (items == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final Deque<Event> deque = new ArrayDeque<>(100);
        for (final Event task : items) {
            if (task.parent == null) {
                deque.push(task);
            }
        }
        while (!deque.isEmpty()) {
            final Event task = deque.pop();
            // Returning false from visit prunes the whole subtree below that event.
            if (!visit(task)) continue;
            final List<? extends Event> children = task.getChildren2();
            for (final Event child : children) {
                // Because these are pushed onto a stack, the last child in the list is visited
                // first; roots also come off in reverse list order.
                deque.push(child);
            }
        }
    }
}
