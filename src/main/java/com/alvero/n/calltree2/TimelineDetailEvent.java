/*
 * Timeline event that reports itself as a detail event through isDetail.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventTable;

class TimelineDetailEvent extends TimelineEvent {

    public TimelineDetailEvent(EventTable tableX, int row) {
        super(tableX, row);
    }

    @Override
    boolean isDetail() {
        return true;
    }

}
