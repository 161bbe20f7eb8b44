/*
 * Pairs an object id with its primitive data position, which is the sort key for reading.
 */
package com.alvero.inspections;

class IndexedSize {
    final int index;
    final long size;

    public IndexedSize(int data, long size) {
        this.index = data;
        this.size = size;
    }
}
