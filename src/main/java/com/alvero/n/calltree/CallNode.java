/*
 * Holds one aggregated row of the call tree. buildNodes creates it for each distinct ref and adds
 * that ref's figures, its id and the status of the ref with the greatest lastTime. Equality uses
 * only name and method, which matches hashCode.
 */
package com.alvero.n.calltree;


import com.alvero.util.collections.IntArrayValue;
import com.alvero.database.CallType;
import com.alvero.util.Assertions;

public final class CallNode implements TreeNode {
    public final String name;
    public final CallType method;
    /**
     * Ids of every ref that was folded into this node.
     */
    public final IntArrayValue counts;
    public long totalTime;
    public long count;
    /**
     * A value of 0 means no ref has been chosen yet, and buildNodes keeps overwriting it while it
     * stays 0.
     */
    public int line;
    public long maxTime;

    public CallNode(String name, CallType method) {
        this.counts = new IntArrayValue(1);
        this.line = 0;
        this.name = name;
        this.method = method;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CallNode callNode = (CallNode) o;
        if (!this.name.equals(callNode.name)) {
            return false;
        }

        return this.method.equals(callNode.method);
    }

    @Override
    public int hashCode() {
        return Assertions.hash(this.name, this.method);
    }
}
