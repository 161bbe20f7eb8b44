/*
 * Start and end pair sent in a SyncRequest; getFiles passes its startTime and endTime through
 * unchanged.
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;

public class TimeRange {

    @SerializedName("start")
    public final long start;

    @SerializedName("end")
    public final long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
