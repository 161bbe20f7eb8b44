/*
 * Maps a pair of ints, packed into one long by KeyUtil.makeKey, to its position in
 * owner.threadFrameIndex, appending new pairs on demand. fillFromValues rebuilds the map from
 * every nonzero entry already in that array.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.LongIntMap;

final class PairIndex {

    final LongIntMap index;
    final SnapshotDatabase owner;

    PairIndex(SnapshotDatabase store) {
        this.owner = store;
        this.index = new LongIntMap();
    }

    void fillFromValues() {
        int count = owner.threadFrameIndex.size();
        index.clear();
        index.ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            long key = owner.threadFrameIndex.get(i);
            if (key != 0) index.put(key, i);
        }
    }

    int getOrAssign(int first, int second, boolean returnNegativeKey) {
        long key = KeyUtil.makeKey(first, second);
        int code = index.get(key);
        if (code != 0) {
            return code;
        }
        // get also returns 0 for a missing key, so containsKey tells a pair stored at position 0
        // apart from an unknown pair.
        if (index.containsKey(key)) return 0;
        // When returnNegativeKey is false, an unknown pair yields -1 and nothing is appended.
        if (!returnNegativeKey) return -1;
        code = owner.threadFrameIndex.size();
        owner.threadFrameIndex.set(code, KeyUtil.makeFlaggedKey(first, second));
        index.put(key, code);
        return code;
    }
}
