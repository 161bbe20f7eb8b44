/*
 * Walks the snapshot graph and, for each meta-frame the walker accepts, stores its visit position
 * in the given array, starting from 0. The calculator uses this to rank methods by visit order.
 */
package com.alvero.database;

import com.alvero.snapshot.GraphWalker;
import com.alvero.snapshot.SnapshotDatabase;

class IndexAssigner extends GraphWalker {
  IndexAssigner(MethodTimeCalculator owner, SnapshotDatabase tree, int[] rro) {
    super(tree);
    this.owner = owner;
    indices = rro;
  }

  @Override
  public boolean accept(int metaFrameIndex) {
    indices[metaFrameIndex] = counter++;
    return true;
  }

  int counter;
  final int[] indices;
  final MethodTimeCalculator owner;
}
