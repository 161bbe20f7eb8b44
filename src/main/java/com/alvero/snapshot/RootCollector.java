/*
 * Lazily computes the set of method ids found in the nodes of the last telemetry entry that has
 * any nodes. Entries are scanned backward from getEnd() - 1 down to getStart(). Cancellation is
 * checked after each empty entry. If every entry is empty, the result is an empty set.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.IntSet;
import com.alvero.util.Assertions;
import com.alvero.util.Lazy;

public final class RootCollector extends Lazy {

    final SnapshotDatabase owner;

    public RootCollector(SnapshotDatabase store) {
        owner = store;
    }

    protected IntSet collectRoots() {
        IntSet set = new IntSet();
        CallNode[] threadTopSnodes = null;
        for (int i = owner.telemetry.getEnd() - 1; i >= owner.telemetry.getStart(); i--) {
            CallNode[] children = owner.telemetry.get(i).nodes;
            if (children.length > 0) {
                threadTopSnodes = children;
                break;
            }
            Assertions.checkCanceled();
        }
        if (threadTopSnodes != null) {
            for (CallNode child : threadTopSnodes) {
                set.add(child.methodId);
            }
        }
        return set;
    }

    @Override
    protected Object compute() {
        IntSet roots = collectRoots();
        if (roots == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return roots;
    }
}
