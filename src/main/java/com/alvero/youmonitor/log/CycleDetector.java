/*
 * Records each event the walker passes to visit in a caller-supplied set, and throws a
 * RuntimeException naming the event when it reaches an event a second time, which signals a cycle.
 */
package com.alvero.youmonitor.log;

import com.alvero.youmonitor.Event;

import javax.annotation.Nonnull;
import java.util.HashSet;

final class CycleDetector extends DependencyWalker {
    final HashSet visited;

    public CycleDetector(HashSet visitedSet) {
        visited = visitedSet;
    }

    @Override
    protected boolean visit(@Nonnull Event event) {
        if (visited.contains(event)) {
            throw new RuntimeException("cycle with " + event);
        }
        visited.add(event);
        return true;
    }
}
