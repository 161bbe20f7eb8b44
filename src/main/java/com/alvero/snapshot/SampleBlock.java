/*
 * Block of sample data: start and end int arrays of a fixed size, optional call nodes, and twelve
 * counters.
 */
package com.alvero.snapshot;

import com.alvero.util.Asserts;

public class SampleBlock extends IntHolder {
    public final int[] starts;
    public final int[] ends;
    public final CallNode[] nodes;
    public final int[] counters = new int[12];
    public final boolean enabled;

    public SampleBlock(int size, int nodeNum, boolean enabled) {
        // An enabled block needs a non-negative node count, and a disabled block must have none.
        if (enabled) {
            if (nodeNum < 0) {
                Asserts.fail();
            }
        } else {
            if (nodeNum != 0) {
                Asserts.fail();
            }
        }

        this.starts = new int[size];
        this.ends = new int[size];
        this.nodes = new CallNode[nodeNum];
        this.enabled = enabled;
    }

    public final long getTime() {
        // Example: a counters[11] value of 37 yields 3700.
        return this.counters[11] * 100L;
    }
}
