/*
 * One entry on a per-thread stack of open events: the event row and the time it ends.
 */
package com.alvero.n.calltree2;

class StackEntry {
    final int row;
    final long time;

    StackEntry(int row, long time) {
        this.row = row;
        this.time = time;
    }
}
