/*
 * Base for app-domain and file keys. It finds and caches a key's position in a snapshot's
 * threadTable.
 */
package com.alvero.heap.model;

import com.alvero.n.r.retention.RetainedNode;
import org.jetbrains.annotations.NotNull;

public abstract class SizedKey
        implements RetainedNode, Comparable<SizedKey> {

    private Integer cachedSize;

    @Override
    public int nodeIndex(@NotNull HeapSnapshot ls) {
        // Computed once per key. Later calls return the cached index, even when given another
        // snapshot.
        if (cachedSize != null)
            return cachedSize;
        cachedSize = ls.threadTable.indexOf(this);
        return cachedSize;
    }
}
