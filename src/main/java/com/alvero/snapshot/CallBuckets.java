package com.alvero.snapshot;

import com.alvero.database.TechnologyRef;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * Groups TechnologyRef lists under a key packed from (index, kind). It counts refs added with kind
 * 0 separately from all other kinds.
 */
public class CallBuckets {
    private final a.a.bp<ArrayList<TechnologyRef>> buckets;
    public int nonZeroCount;
    public int zeroCount;

    public CallBuckets() {
        this.buckets = new a.a.bp<>();
        this.nonZeroCount = 0;
        this.zeroCount = 0;
    }

    /**
     * Repeated (kind, index) pairs append to the same list. The counters count refs, not buckets,
     * so a duplicate ref is counted twice.
     */
    public void add(int kind, int index, @NotNull TechnologyRef ref) {
        long key = ObjectSet.pack(index, kind);
        ArrayList<TechnologyRef> entries = this.buckets.d(key);
        if (entries == null) {
            entries = new ArrayList<>();
            this.buckets.a(key, entries);
        }

        entries.add(ref);
        if (kind == 0) {
            ++this.zeroCount;
        } else {
            ++this.nonZeroCount;
        }

    }

    public ArrayList<TechnologyRef> getEntries(int kind, int index) {
        return this.buckets.d(ObjectSet.pack(index, kind));
    }

    /**
     * Resets both counters along with the buckets, so the counts stay consistent with an empty
     * set.
     */
    public void clear() {
        if (!this.buckets.a()) {
            this.buckets.f();
        }

        this.nonZeroCount = 0;
        this.zeroCount = 0;
    }

    public boolean isEmpty() {
        return this.buckets.a();
    }

    @NotNull
    public EventRef collectValues(@NotNull SnapshotDatabase database) {
        EventRef values = database.getAllocationMap();
        this.buckets.b(key -> {
            values.set((int) key);
            return true;
        });
        if (values == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return values;
        }
    }

    public void forEachBucket(@NotNull a.a.bs<ArrayList<TechnologyRef>> procedure) {
        this.buckets.a(procedure);
    }
}
