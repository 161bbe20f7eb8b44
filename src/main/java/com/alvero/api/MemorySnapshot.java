/*
 * Opens a memory snapshot file through SnapshotImpl and answers per-class object count and shallow
 * size queries by forwarding them to it. The constructor validates its arguments before
 * SnapshotImpl is created, so a bad snapshot path or an unusable log file fails first with
 * IllegalArgumentException. The impl is held until dispose is called.
 */
package com.alvero.api;

import java.io.File;

public final class MemorySnapshot {
    private final SnapshotImpl myImpl;

    public MemorySnapshot(File file) throws Exception {
        this(file, ObfuscatorType.NONE, null);
    }

    public MemorySnapshot(File file, ObfuscatorType type, File obfuscationLog) throws Exception {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (type == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (!file.isFile()) {
            throw new IllegalArgumentException("not a file: " + file);
        } else {
            // Any type other than NONE requires the log argument to be a non-null, existing
            // regular file; with NONE the log is passed through unchecked, whether null or not.
            if (type != ObfuscatorType.NONE) {
                if (obfuscationLog == null) {
                    throw new IllegalArgumentException("obfuscationLog cannot be null");
                }

                if (!obfuscationLog.exists()) {
                    throw new IllegalArgumentException("obfuscation log does not exist: " + obfuscationLog);
                }

                if (!obfuscationLog.isFile()) {
                    throw new IllegalArgumentException("not a file: " + obfuscationLog);
                }
            }

            this.myImpl = new SnapshotImpl(file, type, obfuscationLog);
        }
    }

    public int getObjectCount(String className) throws Exception {
        return this.myImpl.getObjectCount(className);
    }

    public long getShallowSize(String className) throws Exception {
        return this.myImpl.getShallowSize(className);
    }

    /** Disposes of the opened snapshot, as SnapshotImpl asks; call it when finished with the queries. */
    public void dispose() {
        this.myImpl.dispose();
    }
}
