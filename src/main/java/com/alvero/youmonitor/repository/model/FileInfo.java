/*
 * Gson-mapped, immutable description of one file: its name, its size and its modification time,
 * which is stored in seconds.
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;
import org.jetbrains.annotations.NotNull;

public class FileInfo {
    @SerializedName("name")
    public final String name;

    @SerializedName("size")
    public final long size;

    /** Modification time in seconds. */
    @SerializedName("modified")
    public final long modified;

    public FileInfo(@NotNull String name, long size, long modified) {
        this.name = name;
        this.size = size;
        this.modified = modified;
    }

    /**
     * Converts the stored seconds to milliseconds, so 1500 becomes 1500000.
     */
    public long getModifiedMillis() {
        return modified * 1000L;
    }
}
