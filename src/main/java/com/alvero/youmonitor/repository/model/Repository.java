/*
 * Repository identity payload: a guid plus an optional display name that falls back to the guid.
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;
import org.jetbrains.annotations.NotNull;

public class Repository implements ApiMessage {
    @SerializedName("guid")
    private final String guid;

    @SerializedName("displayName")
    public final String displayName;


    public Repository(@NotNull String guid) {
        this(guid, null);
    }

    public Repository(@NotNull String guid, String displayName) {
        this.guid = guid;
        this.displayName = displayName;
    }

    /**
     * Throws AssertionError rather than return null, which can occur when Gson fills the object
     * from JSON lacking "guid".
     */
    @NotNull
    public String getGuid() {
        if (guid == null)
            throw new AssertionError("guid is null");
        String guid1 = guid;
        return guid1;
    }

    /**
     * Falls back to the guid, so new Repository(g) yields g.
     */
    @NotNull
    public String getDisplayName() {
        if (displayName != null) {
            return displayName;
        }
        String guid1 = getGuid();
        return guid1;
    }
}
