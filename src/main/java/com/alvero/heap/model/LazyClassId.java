/*
 * Resolves a class id by name through findClassId on the first getId call and caches it. -1 marks
 * the id as unresolved, and a failed lookup throws and leaves it at -1.
 */
package com.alvero.heap.model;

final class LazyClassId {
    final HeapSnapshot2 snapshot;
    private int cachedId;
    private final String className;

    public LazyClassId(HeapSnapshot2 snapshot, String className) {

        this.snapshot = snapshot;
        this.className = className;
        cachedId = -1;
    }

    public int getId() {
        if (cachedId == -1) {
            cachedId = snapshot.findClassId(className);
        }

        return cachedId;
    }
}
