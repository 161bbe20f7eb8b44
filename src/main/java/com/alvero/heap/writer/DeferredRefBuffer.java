/*
 * Collects from/to pairs and, on each flush, replays them one by one into the owning recorder's
 * snapshot through addDeferredRef.
 */
package com.alvero.heap.writer;

final class DeferredRefBuffer extends IntPairBuffer {

  DeferredRefBuffer(DelegatingRecorder owner) {
    super(owner);
    this.owner = owner;
  }

  final DelegatingRecorder owner;

  @Override
  protected final void writeBatch(int[] ids, int[] data, int count) {
    for (int n = 0; n < count; n++) {
      owner.snapshot.addDeferredRef(ids[n], data[n]);
    }
  }
}
