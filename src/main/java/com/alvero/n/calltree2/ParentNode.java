package com.alvero.n.calltree2;

import com.alvero.util.collections.IntSet;

/** Call tree node which has only children to collect the statistics from.
 * In other words, the node is not sampled. */
public interface ParentNode  extends CallTreeNode2 {

  /**
   * The node's statistics are collected from these children.
   */
  IntSet getChildren();
}
