/*
 * Base type for a log repository: an absolute file path persisted by Gson plus a transient
 * descriptor that supplies the id and display name. Identity, equality and hashing all go through
 * the descriptor's guid, so a descriptor must be present, from the constructor or from
 * attachDescriptor, before they are used. Subclasses supply the icon and the root LogSource.
 */
package com.alvero.youmonitor.repository;

import com.google.gson.annotations.SerializedName;
import com.alvero.util.Asserts;
import com.alvero.youmonitor.log.LogSource;
import com.alvero.youmonitor.repository2.RepositoryStorage;

import org.jetbrains.annotations.NotNull;

import java.io.File;

import javax.swing.Icon;

public abstract class Repository {
    @SerializedName("fullPath")
    /*nn*/ final String fullPath;

    private transient /*n*/ com.alvero.youmonitor.repository.model.Repository descriptor;

    public Repository(@NotNull File path, @NotNull com.alvero.youmonitor.repository.model.Repository descriptor) {
        this.fullPath = path.getAbsolutePath();
        this.descriptor = descriptor;
    }

    @NotNull
    public final File getFile() {
        return new File(fullPath);
    }

    public @NotNull String getDisplayName() {
        return getDescriptor().getDisplayName();
    }

    @NotNull public String getId() {
        return getDescriptor().getGuid();
    }

    public boolean attachDescriptor() {
        // After Gson deserialization the descriptor is null; this reloads it from
        // RepositoryStorage for this file and reports whether one was found.
        descriptor = RepositoryStorage.readRepositoryInfo(getFile());
        return descriptor != null;
    }

    public void setDescriptor(@NotNull com.alvero.youmonitor.repository.model.Repository descriptor) {
        // Only a descriptor with the same guid may replace the current one, and the check itself
        // needs a descriptor already attached.
        if (!descriptor.getGuid().equals(getId()))
            Asserts.fail();
        this.descriptor = descriptor;
        RepositoryStorage.writeRepositoryInfo(getFile(), descriptor);
    }

    @NotNull
    protected com.alvero.youmonitor.repository.model.Repository getDescriptor() {
        if (descriptor == null)
            Asserts.fail();
        return descriptor;
    }

    @NotNull public abstract Icon getIcon();

    @Override public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        Repository other = (Repository)obj;

        return getId().equals(other.getId());
    }

    @Override public int hashCode() {
        return getId().hashCode();
    }

    @NotNull public abstract LogSource createRoot();
}
