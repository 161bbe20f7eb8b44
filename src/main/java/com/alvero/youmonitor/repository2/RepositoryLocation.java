/*
 * Pairs a repository directory with its parsed metadata, as collected by
 * RepositoryStorage.listRepositories. Both fields are final and rejected as null in the
 * constructor, so the getters' null checks never fire.
 */
package com.alvero.youmonitor.repository2;

import com.alvero.youmonitor.repository.model.Repository;

import java.io.File;

public class RepositoryLocation {
    private final File directory;
    private final Repository info;

    public RepositoryLocation(File path, Repository info) {
        if (path == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (info == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        this.directory = path;
        this.info = info;
    }

    public File getDirectory() {
        File result = this.directory;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    public Repository getInfo() {
        Repository result = this.info;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public String toString() {
        // Combines the display name and GUID from the metadata with the directory's absolute path
        // into one line.
        return "name=" + this.info.getDisplayName() + "; dir=" + this.directory.getAbsolutePath() + "; GUID=" + this.info.getGuid();
    }
}
