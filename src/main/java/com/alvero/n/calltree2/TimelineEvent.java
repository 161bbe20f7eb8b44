/*
 * A table row shown in the timeline tree. isDetail is false here, and subclasses may override it.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ItemRef;

class TimelineEvent extends ItemRef {

    public TimelineEvent(EventTable table, int row) {
        super(table, row);
    }

    boolean isDetail() {
        return false;
    }

}
