/*
 * Holds one scanned repository: its directory, its parsed metadata and its log files, with null
 * rejected for all three.
 */
package com.alvero.youmonitor.repository2;

import com.alvero.youmonitor.repository.model.Repository;

import java.io.File;
import java.util.HashMap;

class RepositoryEntry {
    final Repository info;
    final File directory;
    /**
     * Keyed by file name; that key is the file id that file lists return and that download
     * requests must send back.
     */
    final HashMap<String, LogFile> logFiles;

    public RepositoryEntry(File path, Repository info, HashMap<String, LogFile> logFiles) {
        if (path == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (info == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (logFiles == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        this.info = info;
        this.directory = path;
        this.logFiles = logFiles;
    }
}
