/*
 * A grouping row: the calls of one CallType together with their summed totalTime. computeNodes
 * builds it and later returns the children array as is.
 */
package com.alvero.n.calltree;

import com.alvero.database.CallType;

final class MethodGroupNode implements TreeNode {
    final CallType method;
    final long totalTime;
    final CallNode[] children;

    public MethodGroupNode(CallType method, CallNode[] children, long totalTime) {
        this.method = method;
        this.totalTime = totalTime;
        this.children = children;
    }

    /**
     * Two groups are equal when their methods are equal, whatever their children or totals, which
     * matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MethodGroupNode that = (MethodGroupNode) o;
        return this.method.equals(that.method);
    }

    @Override
    public int hashCode() {
        return this.method.hashCode();
    }
}
