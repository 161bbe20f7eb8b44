/*
 * Payload listing Repository entries under "repositories"; RepositoryController.listRepositories
 * parses the repositories endpoint reply into it.
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class RepositoryListResponse implements ApiMessage {
    @SerializedName("repositories")
    public final ArrayList<Repository> repositories;

    public RepositoryListResponse(@NotNull ArrayList<Repository> repositories) {
        this.repositories = repositories;
    }
}
