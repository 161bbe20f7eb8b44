package com.alvero.n.calltree2;

/** Call tree node which has sample count associated with it. */
public interface SampledNode extends CallTreeNode2 {

  /**
   * The number of samples recorded for this node itself.
   */
  int getSampleCount();
}
