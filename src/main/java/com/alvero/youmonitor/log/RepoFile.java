/*
 * A snapshot of a local file's length and its modification time in whole seconds.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.Result;

import java.io.File;

public class RepoFile {

    public RepoFile(File file) {
        if (file == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        this.file = file;
        length = file.length();
        // Milliseconds divided by 1000, so 1234567 becomes 1234.
        lastModified = file.lastModified() / 1000L;
    }

    final File file;
    final long length;
    final long lastModified;
    Result info;

    public boolean isReady() {
        // False until info is set.
        return info != null && info.get();
    }
}
