package com.alvero.heap.model;

import com.alvero.util.Asserts;

public class IndexPair implements Columns {
  private final int source, target;

  public IndexPair(int source, int target) {
    // Index 0 is never an object, and the path search skips zero references.
    if (source == 0) {
      Asserts.fail();
    }
    this.source = source;
    this.target = target;
  }

  public final int getSource() {
    return source;
  }

  public final int getTarget() {
    return target;
  }

  /**
   * A plain pair has no parent, so it is a path of a single step.
   */
  public IndexPair getParent() {
    return null;
  }

  public boolean isValid(HeapSnapshot snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A target of -1 marks a path end with no outgoing reference, and such a pair is never valid.
    return target != -1 && source == snapshot.getReference(source, target);
  }

  /**
   * True when the pair's object is itself a GC root, so a path to roots ends at it.
   */
  public boolean isRoot(HeapSnapshot snapshot) {
    return snapshot.getRawFlags(source, true) != 0;
  }
}
