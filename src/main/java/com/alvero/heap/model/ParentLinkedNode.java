/*
 * An IndexPair with a settable parent link, which stays null until setParent is called.
 */
package com.alvero.heap.model;

public class ParentLinkedNode
    extends IndexPair {
  private IndexPair parent;

  public ParentLinkedNode(int nodeIndex, int fieldOrInFlags) {
    super(nodeIndex, fieldOrInFlags);
  }

  @Override
  public final IndexPair getParent() {
    return parent;
  }

  public final void setParent(IndexPair parent) {
    this.parent = parent;
  }
}
