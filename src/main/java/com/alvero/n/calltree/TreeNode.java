/*
 * The common type of rows. EMPTY is the shared leaf result and the array type used by toArray.
 */
package com.alvero.n.calltree;

public interface TreeNode {
    TreeNode[] EMPTY = new TreeNode[0];
}
