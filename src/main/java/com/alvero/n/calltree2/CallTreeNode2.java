package com.alvero.n.calltree2;

/** Common interface of {@link ParentNode} and {@link SampledNode}. */
public interface CallTreeNode2 {

}
