/*
 * Sync sub-request naming one file to download; RepositoryController.download sends it and streams
 * the reply.
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;
import org.jetbrains.annotations.NotNull;

public class DownloadRequest {
    @SerializedName("file")
    public final String file;

    public DownloadRequest(@NotNull String file) {
        this.file = file;
    }
}
