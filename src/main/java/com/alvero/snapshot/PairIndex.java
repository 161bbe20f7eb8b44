package com.alvero.snapshot;

final class PairIndex {

    final a.a.bi index;
    final SnapshotDatabase owner;

    PairIndex(SnapshotDatabase store) {
        this.owner = store;
        this.index = new a.a.bi();
    }

    /**
     * Rebuilds the lookup from threadFrameIndex, with position i as the code. Zero entries are
     * skipped.
     */
    void fillFromValues() {
        int count = owner.threadFrameIndex.size();
        index.f();
        index.a(count);
        for (int i = 0; i < count; i++) {
            long key = owner.threadFrameIndex.get(i);
            if (key != 0) index.a(key, i);
        }
    }

    /**
     * Returns an existing nonzero code. When not found, it returns -1 if returnNegativeKey is
     * false, otherwise it appends a flagged key at the end and returns that position.
     */
    int getOrAssign(int first, int second, boolean returnNegativeKey) {
        long key = KeyUtil.makeKey(first, second);
        int code = index.d(key);
        if (code != 0) {
            return code;
        }
        // This branch returns 0 before any new code is assigned.
        if (index.f(key)) return 0;
        if (!returnNegativeKey) return -1;
        code = owner.threadFrameIndex.size();
        owner.threadFrameIndex.set(code, KeyUtil.makeFlaggedKey(first, second));
        index.a(key, code);
        return code;
    }
}
