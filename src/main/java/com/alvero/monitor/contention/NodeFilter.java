/*
 * Predicate that decides whether a tree node is shown; every installed filter must accept a node.
 */
package com.alvero.monitor.contention;

public interface NodeFilter {
    boolean matches(final TreeNode p0);
}
