package com.alvero.n.calltree2;

/** Call tree node that stands for one row of its event table. */
public interface SampledNode extends CallTreeNode2 {

  /**
   * The event table row of this node.
   */
  int getRow();
}
