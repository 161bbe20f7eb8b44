/*
 * Caches the id that the owner's getClassIdOrThrow returns for loaderName on the first getId call.
 * -1 marks it as unresolved, so a -1 result is requested again on the next call.
 */
package com.alvero.heap.model;

final class LazyLoaderId {
    final HeapSnapshot owner;
    private int cachedId;
    private final String loaderName;

    public LazyLoaderId(HeapSnapshot owner, String loaderName) {
        this.owner = owner;
        this.loaderName = loaderName;
        cachedId = -1;
    }

    public int getId() {
        if (cachedId == -1) {
            cachedId = owner.getClassIdOrThrow(loaderName);
        }

        return cachedId;
    }
}
