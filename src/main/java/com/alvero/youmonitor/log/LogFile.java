/*
 * Wraps one log file on disk together with the modification time and length seen when it was
 * scanned, so that LogRepository can tell whether it changed.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.FileUtils2;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

final class LogFile implements LogEntry {

    public LogFile(final File file, final long stamp, final long length) {
        if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.file = file;
        this.stamp = stamp;
        this.length = length;
    }

    private final File file;
    /**
     * stamp and length are a snapshot supplied by the caller and are never read from disk again;
     * comparing them with fresh values detects edits.
     */
    final long stamp;
    final long length;

    @NotNull
    @Override
    public final String getName3() {
        final String name = FileUtils2.stripExtension(file.getName());
        if (name == null) throw new IllegalStateException("Method must not return null");
        return name;
    }

    @NotNull
    @Override
    public InputStream openStream() throws FileNotFoundException {
        // Each call opens a new stream on the file; a missing file surfaces as
        // FileNotFoundException.
        final FileInputStream stream = new FileInputStream(file);
        if (stream == null) throw new IllegalStateException("Method must not return null");
        return stream;
    }

    @Override
    public String toString() {
        return "LogImpl@" + Integer.toHexString(hashCode()) + "{file=" + file.getAbsolutePath() + "; stamp=" + stamp + "; length=" + length + "}";
    }
}
