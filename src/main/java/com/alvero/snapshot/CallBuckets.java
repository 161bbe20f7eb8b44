/*
 * Groups technology references into lists keyed by a packed (index, kind) pair and keeps running
 * counts of entries added with kind 0 and with any other kind. The counts rise per added entry,
 * not per bucket, and only clear resets them.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.LongObjectMap;
import com.alvero.util.collections.LongObjectVisitor;
import com.alvero.database.TechnologyRef;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class CallBuckets {
    private final LongObjectMap<ArrayList<TechnologyRef>> buckets;
    public int nonZeroCount;
    public int zeroCount;

    public CallBuckets() {
        this.buckets = new LongObjectMap<>();
        this.nonZeroCount = 0;
        this.zeroCount = 0;
    }

    public void add(int kind, int index, @NotNull TechnologyRef ref) {
        long key = ObjectSet.pack(index, kind);
        // Two adds with the same kind and index share one list, and the second ref is appended to
        // it.
        ArrayList<TechnologyRef> entries = this.buckets.get(key);
        if (entries == null) {
            entries = new ArrayList<>();
            this.buckets.put(key, entries);
        }

        entries.add(ref);
        // Example: add(0, 5, a), add(0, 5, b) and add(2, 5, c) leave zeroCount 2 and nonZeroCount
        // 1, with two buckets.
        if (kind == 0) {
            ++this.zeroCount;
        } else {
            ++this.nonZeroCount;
        }

    }

    public ArrayList<TechnologyRef> getEntries(int kind, int index) {
        return this.buckets.get(ObjectSet.pack(index, kind));
    }

    public void clear() {
        if (!this.buckets.isEmpty()) {
            this.buckets.clear();
        }

        this.nonZeroCount = 0;
        this.zeroCount = 0;
    }

    public boolean isEmpty() {
        return this.buckets.isEmpty();
    }

    @NotNull
    public EventRef collectValues(@NotNull SnapshotDatabase database) {
        EventRef values = database.getAllocationMap();
        // Sets the bit for the low 32 bits of each packed key, so keys that differ only in their
        // upper half set the same bit.
        this.buckets.forEachKey(key -> {
            values.set((int) key);
            return true;
        });
        if (values == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return values;
        }
    }

    public void forEachBucket(@NotNull LongObjectVisitor<ArrayList<TechnologyRef>> procedure) {
        this.buckets.forEachEntry(procedure);
    }
}
