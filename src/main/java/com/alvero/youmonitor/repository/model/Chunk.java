/*
 * Gson-mapped chunk record whose start and end are fixed at construction; the other mapped fields
 * stay mutable so they can be filled in afterwards.
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;

public class Chunk {

    @SerializedName("start")
    public final long start;

    @SerializedName("end")
    public final long end;

    @SerializedName("min")
    public long min;

    @SerializedName("max")
    public long max;

    @SerializedName("count")
    public long count;

    @SerializedName("size")
    public long size;

    @SerializedName("hash")
    public String hash;

    /**
     * Transient, so Gson neither writes nor reads it.
     */
    public transient long transferred;

    public Chunk(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
