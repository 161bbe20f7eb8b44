/*
 * Request posted to the sync path: a repository guid plus sub-request fields. Each
 * RepositoryController call sets one of these fields and leaves the rest null. The time range
 * travels under the JSON key "files".
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;
import org.jetbrains.annotations.NotNull;

public class SyncRequest implements ApiMessage {

    @SerializedName("repositoryGuid")
    public final String repositoryGuid;

    @SerializedName("chunks")
    public ChunkRequest chunkRequest;

    @SerializedName("files")
    public TimeRange timeRange;

    @SerializedName("download")
    public DownloadRequest downloadRequest;

    @SerializedName("info")
    public InfoRequest infoRequest;

    public SyncRequest(@NotNull String repositoryGuid) {
        this.repositoryGuid = repositoryGuid;
    }
}
