/*
 * Sync sub-request holding an array of longs under "ranges", built by
 * RepositoryController.getChunks from its argument.
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;
import org.jetbrains.annotations.NotNull;

public class ChunkRequest {

    @SerializedName("ranges")
    public final long[] ranges;

    public ChunkRequest(@NotNull long[] ranges) {
        this.ranges = ranges;
    }
}
