/*
 * An immutable pair of two ints, frameId and depth, with no behaviour of its own.
 */
package com.alvero.heap.writer;

/**
 * A stack frame record of a plain HPROF file: the interned frame and its line number, which
 * HprofSnapshotLoader.vanillaTrace reads back as depth.
 */
final class ObjectNode {
    final int frameId;
    final int depth;

    ObjectNode(int frameId, int depth) {
        this.frameId = frameId;
        this.depth = depth;
    }
}
