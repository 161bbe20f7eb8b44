/*
 * Exception range that starts at count 0. TreeMerger accumulates into it, making count the
 * right-minus-left difference and keeping each side's raw sum in leftTotal and rightTotal.
 */
package com.alvero.calltree;

import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ProfileThread;
import com.alvero.heap.model.ClassName;
import com.alvero.legend.ExceptionRange;

final class MergedEntry extends ExceptionRange {
    public long leftTotal;
    public long rightTotal;

    public MergedEntry(ProfileThread thread, CallFrame fromFrame, CallFrame toFrame, ClassName key) {
        super(thread, fromFrame, toFrame, key, 0L);
    }
}
