/*
 * Immutable tree row holding the edges grouped under one key at a given depth, plus their summed
 * time and count. toKey turns the key and depth into a string id for the three key kinds it knows.
 */
package com.alvero.monitor.contention;

import com.alvero.snapshot.CallFrame;
import com.alvero.heap.model.ClassName;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

import java.util.ArrayList;

final class TreeNode {
    /**
     * Shared zero-length array for toArray calls and empty results.
     */
    public static final TreeNode[] EMPTY;
    public final ArrayList<ContentionEdge> edges;
    public final int depth;
    public final Object key;
    final long time;
    final long count;

    /**
     * A given tc must be {time, count} and is used as is, which is how the root gets its totals.
     * Without it the totals are summed over the edges: times 40 and 60 with counts 2 and 3 give
     * 100 and 5. The edge list is kept by reference.
     */
    public TreeNode(final ArrayList<ContentionEdge> edges, final int depth, final Object key, final long[] tc) {
        if (edges == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (key == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        this.edges = edges;
        this.depth = depth;
        this.key = key;
        if (tc != null) {
            if (tc.length != 2)
                Asserts.fail();
            this.time = tc[0];
            this.count = tc[1];
        }
        else {
            long time = 0L;
            long count = 0L;
            for (final ContentionEdge edge : this.edges) {
                time += edge.time;
                count += edge.count;
            }
            this.time = time;
            this.count = count;
        }
    }

    public String toKey() {
        if (this.key instanceof ThreadMonitorNode) {
            final ThreadMonitorNode node = (ThreadMonitorNode)this.key;
            // Example: thread id 7 with kind BLOCKED (ordinal 1) at depth 1 gives "t:7;1;1"; the
            // depth makes the same key on different levels produce different ids.
            return "t:" + node.thread.id + ';' + node.kind.ordinal() + ';' + this.depth;
        }
        if (this.key instanceof CallFrame) {
            final CallFrame codePoint = (CallFrame)this.key;
            return "c:" + codePoint.getIndex() + ';' + this.depth;
        }
        if (this.key instanceof ClassName) {
            final ClassName className = (ClassName)this.key;
            return "n:" + className.getName().getName() + ';' + this.depth;
        }
        // Any other key type throws, including the root's NamedItem.
        throw new UnexpectedValueException(this.key);
    }

    static {
        EMPTY = new TreeNode[0];
    }
}
