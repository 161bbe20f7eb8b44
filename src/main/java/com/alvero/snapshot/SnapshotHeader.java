/*
 * Reads the header of a snapshot file into public fields and answers questions about the snapshot
 * from those fields. open uses the metadata map from HprofSnapshotLoader when there is one.
 * Otherwise it reads the leading bytes with a BinaryReader, which handles plain HPROF dumps and an
 * older format of the profiler's own. The flag helpers test single bits of flags, the version
 * helpers compare snapshotVersion, and checkCompatible throws CleanupException with a message when
 * the snapshot cannot be opened.
 */
package com.alvero.snapshot;

import com.alvero.heap.model.HeapFormat;
import com.alvero.heap.writer.HprofSnapshotLoader;
import com.alvero.util.CleanupException;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

public final class SnapshotHeader {
    public final int snapshotVersion;
    public final String createdByVersion;
    public final String agentVersion;
    public final String platform;
    public final long sessionId;
    public final String sessionName;
    /**
     * True when the header text holds a carriage return, which checkCompatible treats as a file
     * damaged by a text-mode transfer.
     */
    private final boolean hasCarriageReturn;
    public final HeapFormat format;
    public long flags;
    public final int oidCount;
    public final int pointerSize;
    public final long creationTimeMs;
    public final static int LATEST_VERSION = 88;

    private static boolean isSupportedVersion(int version) {
        // Versions 82 through 84 are not in this list, so checkCompatible rejects them even though
        // they lie below LATEST_VERSION.
        return version == 81 || version == 85 || version == 86 || version == 87 || version == LATEST_VERSION;
    }

    public static SnapshotHeader open(File file) {
        HashMap<String,String> metadata = HprofSnapshotLoader.readMetadata(file);
        SnapshotHeader header;
        if(metadata != null) {
            header = new SnapshotHeader(file, metadata);
            if(header != null) {
                return header;
            }
        } else {
            // With no metadata, the file takes the binary path, which also accepts HPROF because
            // allowHprof is true. The reader is closed in finally even when the constructor
            // throws.
            BinaryReader reader = new BinaryReader(file, 1024, 0L);

            try {
                header = new SnapshotHeader(reader, true);
            } finally {
                reader.close();
            }

            if(header != null) {
                return header;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * The keys header, snapshot_version, created_by_version, session_id, snapshot_flags,
     * sizeof_pointer and oid_count are required. A missing or non-numeric one fails inside the try
     * and is rethrown as SnapshotException for this file. creation_time_ms is optional and
     * defaults to 0, while agent_version, platform and session_name may stay null.
     */
    private SnapshotHeader(File file, HashMap<String, String> metadata) {
        if(file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if(metadata == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            try {
                this.format = HeapFormat.HPROF_ALVERO;
                String header = (String)metadata.get("header");
                if(!header.contains("Java")) {
                    throw new CleanupException("Not a Northwind Java Profiler snapshot");
                }

                this.hasCarriageReturn = header.contains("\r");
                this.snapshotVersion = Integer.parseInt((String)metadata.get("snapshot_version"));
                this.createdByVersion = (String)Objects.requireNonNull((String)metadata.get("created_by_version"));
                this.agentVersion = (String)metadata.get("agent_version");
                this.platform = (String)metadata.get("platform");
                this.sessionId = Long.parseLong((String)metadata.get("session_id"));
                this.sessionName = (String)metadata.get("session_name");
                String creationTime = (String)metadata.get("creation_time_ms");
                this.creationTimeMs = creationTime != null?Long.parseLong(creationTime):0L;
                this.flags = Long.parseLong((String)metadata.get("snapshot_flags"));
                // The pointer size and the object id count are trimmed before parsing, so
                // whitespace around these two values is accepted.
                this.pointerSize = Integer.parseInt(((String)metadata.get("sizeof_pointer")).trim());
                this.oidCount = Integer.parseInt(((String)metadata.get("oid_count")).trim());
            } catch (Exception e) {
                throw new SnapshotException(file, e);
            }
        }
    }

    /**
     * Reads up to 64 header bytes one at a time. Unless the first byte is 74, a byte of 26 after
     * the first ends the header and is not kept, while a header starting with 74 is always read to
     * the full 64 bytes. The text is then matched against the HPROF header and the older profiler
     * format.
     */
    private SnapshotHeader(BinaryReader reader, boolean allowHprof) {
        StringBuilder headerText = new StringBuilder();
        byte[] headerBytes = new byte[64];
        int length = 0;

        do {
            int value = reader.readByte();
            if(length > 0 && headerBytes[0] != 74 && value == 26) {
                break;
            }

            headerText.append((char)value);
            headerBytes[length++] = (byte)value;
        } while(headerText.length() != headerBytes.length);

        // The binary path carries no object id count or pointer size, so both stay zero.
        this.oidCount = 0;
        this.pointerSize = 0;
        String header = headerText.toString();
        if(header.startsWith("JAVA PROFILE")) {
            // open always passes true, so this throw is not reached through open.
            if(!allowHprof) {
                throw new RuntimeException("HPROF is unexpected");
            }

            this.format = HeapFormat.HPROF_VANILLA;
            boolean builtInProfiler = false;

            // the record after the HPROF header tells the built-in profiler from the heap dumper
            try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(headerBytes, 31, length - 31))) {
                int tag = stream.readByte();
                if(tag == 14) {
                    stream.readInt();
                    int value = stream.readInt();
                    if(value == 6) {
                        value = stream.readInt();
                        if((value & 2) != 0) {
                            builtInProfiler = true;
                        }
                    }
                }
            } catch (IOException ignored) {
            }

            // The profiler case gets flags 0 and the dumper case gets flags 1. isMemorySnapshot is
            // therefore true for both through the format, while isPlainHprof is true only for the
            // profiler case.
            if(builtInProfiler) {
                this.createdByVersion = "built-in JVM profiler HPROF";
                this.agentVersion = null;
                this.creationTimeMs = -1L;
                this.flags = 0L;
            } else {
                this.createdByVersion = "built-in JVM dumper (HPROF format snapshot)";
                this.agentVersion = null;
                this.creationTimeMs = -1L;
                this.flags = 1L;
            }

            this.platform = null;
            this.sessionName = "";
            this.sessionId = 0L;
            this.snapshotVersion = 0;
            this.hasCarriageReturn = false;
        } else {
            if(!header.contains("Java")) {
                throw new CleanupException("Not a Northwind Java Profiler snapshot");
            }

            this.hasCarriageReturn = header.contains("\r");
            // checkCompatible rejects every header of this format, whatever its version.
            this.format = HeapFormat.ALVERO_PRE_V2014;
            // These reads follow the field order of the older format: version byte, creator
            // string, session id, three calls whose results are dropped, flags, creation time and
            // session name.
            this.snapshotVersion = reader.readByte();
            this.createdByVersion = reader.readNonNullString();
            this.agentVersion = null;
            this.platform = null;
            this.sessionId = reader.getOffset();
            reader.getBlockSize();
            reader.getBlockSize();
            reader.getOffset();
            this.flags = reader.getOffset();
            this.creationTimeMs = reader.getOffset();
            this.sessionName = reader.readNonNullString();
        }
    }

    public String getCreatedByDescription() {
        return StringUtils.stripPrefix(this.createdByVersion, "Created by ");
    }

    public boolean hasFlag1() {
        return (this.flags & 1L) != 0L;
    }

    public boolean hasFlag13() {
        // Tests bit 13 (8192), while hasFlag1 tests bit 0.
        return (this.flags & 8192L) != 0L;
    }

    /**
     * Bit 1 (2): the snapshot holds CPU sampling data.
     */
    public boolean hasCpuData() {
        return (this.flags & 2L) != 0L;
    }

    /**
     * Bit 2 (4): the CPU data was recorded with tracing, so wall times are exact.
     */
    public boolean hasTracingData() {
        return (this.flags & 4L) != 0L;
    }

    /**
     * Bit 4 (16): the snapshot holds allocation recording data.
     */
    public boolean hasAllocationData() {
        return (this.flags & 16L) != 0L;
    }

    /**
     * A heap dump, or a snapshot whose bit 0 (1) marks memory data.
     */
    public boolean isMemorySnapshot() {
        return this.format == HeapFormat.HPROF_VANILLA || this.hasFlag1();
    }

    public boolean isPlainHprof() {
        return this.format == HeapFormat.HPROF_VANILLA && !this.hasFlag1();
    }

    public boolean isVersionAtLeast85() {
        return this.snapshotVersion >= 85;
    }

    public boolean isVersionAtLeast87() {
        return this.snapshotVersion >= 87;
    }

    public boolean isVersionAtLeast88() {
        return this.snapshotVersion >= LATEST_VERSION;
    }

    public int getIdSize() {
        // Returns 16 for version 81 and 19 for version 85 or later. Any other version, including 0
        // from an HPROF header, throws UnexpectedValueException.
        if(this.snapshotVersion == 81) {
            return 16;
        } else if(this.snapshotVersion >= 85) {
            return 19;
        } else {
            throw new UnexpectedValueException(this.snapshotVersion);
        }
    }

    public StartupMode getStartupMode() {
        // Bit 14 (16384) takes precedence over bit 15 (32768), and with neither bit set the mode
        // is UNKNOWN.
        return (this.flags & 16384L) != 0L ? StartupMode.ATTACHED : ((this.flags & 32768L) != 0L?StartupMode.LOADED_ON_START:StartupMode.UNKNOWN);
    }

    public void checkCompatible() {
        // HPROF headers pass whatever their version, which is always 0 for them.
        if(this.format == HeapFormat.HPROF_VANILLA) {
            return;
        }

        // For example, a metadata header of version 86 without a carriage return passes. Version
        // 84, or any header of the older format, gets the incompatible-version message.
        if(isSupportedVersion(this.snapshotVersion) && this.format != HeapFormat.ALVERO_PRE_V2014) {
            if(this.hasCarriageReturn) {
                throw new CleanupException("The snapshot is invalid.\n\nMost likely, the snapshot file has been transferred from a remote machine via ftp or similar tool\nin text mode instead of binary mode, which resulted in data corruption.\n\nPlease use binary mode when transferring snapshots because they are binary files.");
            }
        } else {
            throw new CleanupException("The snapshot cannot be opened because\nit was captured with incompatible profiler version.\n\nCurrent version: Northwind Java Profiler 2019.1-b117\nSnapshot captured with: " + this.getCreatedByDescription() + "\n");
        }
    }
}
