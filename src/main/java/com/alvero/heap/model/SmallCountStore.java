package com.alvero.heap.model;

import com.alvero.util.Asserts;

class SmallCountStore {
    final a.a.s byteStore = new a.a.s();
    final a.a.ac overflowStore = new a.a.ac();

    public int getValue(int objectId) {
        byte b = byteStore.e(objectId);
        if (b >= 0) {
            return b;
        }
        return overflowStore.e(objectId);
    }

    /**
     * Counts up to 127 fit in the byte store. A larger count puts byte -1 there and the full count
     * in overflowStore, e.g. 300 gives -1 and 300. getValue reads overflowStore for any negative
     * byte.
     */
    public void setValue(int objectId, int refCount) {
        if (refCount < 0) Asserts.fail();
        if (refCount <= 127) {
            byteStore.a(objectId, (byte) refCount);
        } else { // overflow
            byteStore.a(objectId, (byte) -1);
            overflowStore.a(objectId, refCount);
        }
    }
}
