/*
 * Stores non-negative counts per object id. Values up to 127 go in a byte map, and larger ones are
 * stored as a -1 byte marker plus the full value in an int map.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.ByteMap;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.Asserts;

class SmallCountStore {
    final ByteMap byteStore = new ByteMap();
    final IntCounterMap overflowStore = new IntCounterMap();

    public int getValue(int objectId) {
        byte b = byteStore.get(objectId);
        if (b >= 0) {
            return b;
        }
        return overflowStore.get(objectId);
    }

    public void setValue(int objectId, int refCount) {
        if (refCount < 0) Asserts.fail();
        if (refCount <= 127) {
            byteStore.put(objectId, (byte) refCount);
        } else { // overflow
            // Example: 300 stores byte -1 here and 300 in overflowStore, which getValue reads
            // because the byte is negative.
            byteStore.put(objectId, (byte) -1);
            overflowStore.put(objectId, refCount);
        }
    }
}
