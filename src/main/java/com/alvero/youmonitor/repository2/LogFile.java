/*
 * Captures one log file's size and modification time when constructed, so sync answers reflect the
 * last reload and not the live file.
 */
package com.alvero.youmonitor.repository2;

import java.io.File;

class LogFile {
    final File file;
    final long length;
    // Modification time in seconds
    final long lastModified;
    final RepositoryHandler handler;

    public LogFile(RepositoryHandler handler, File file) {
        this.handler = handler;
        this.file = file;
        this.length = file.length();
        // Integer division truncates milliseconds to whole seconds, e.g. 1500 ms becomes 1.
        this.lastModified = file.lastModified() / 1000L;
    }
}
