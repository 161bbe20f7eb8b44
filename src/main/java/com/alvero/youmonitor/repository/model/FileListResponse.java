package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * Reply to a sync time-range request; the files are read from "files".
 */
public class FileListResponse implements ApiMessage {
    @SerializedName("files")
    public final ArrayList<FileInfo> files;

    public FileListResponse(@NotNull ArrayList<FileInfo> files) {
        this.files = files;
    }
}
