/*
 * A mutable holder for one id range and its class index; code in this package sets its fields
 * directly.
 */
package com.alvero.heap.writer;

/**
 * A range of object ids, from start inclusive to end exclusive, whose objects belong to one class.
 */
final class AddressRange {
    long start;
    long end;
    int classIndex;
}
