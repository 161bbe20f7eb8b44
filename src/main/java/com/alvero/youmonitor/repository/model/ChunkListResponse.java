/*
 * Payload carrying a list of chunks under the JSON key "chunks"; RepositoryController.getChunks
 * parses sync replies into it.
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class ChunkListResponse implements ApiMessage {

    @SerializedName("chunks")
    public final ArrayList<Chunk> chunks;

    public ChunkListResponse(@NotNull ArrayList<Chunk> chunks) {
        this.chunks = chunks;
    }
}
