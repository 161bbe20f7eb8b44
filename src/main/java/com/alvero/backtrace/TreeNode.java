/*
 * The contract for every node of an inspection result tree, as used by Row and RowGroup.
 */
package com.alvero.backtrace;

/**
 * A node of an inspection's result tree: an event row, or a group of rows.
 */
public interface TreeNode {
    /**
     * A shared zero-length array that leaves return as their children.
     */
    TreeNode[] EMPTY = new TreeNode[0];

    TreeNode[] getChildren();

    boolean isLeaf();

    /**
     * The event row the node stands for; a group gives its first row.
     */
    Row requireNode();
}
