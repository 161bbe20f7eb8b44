/*
 * Serialises a SnapshotDatabase into one file, entirely inside the constructor. The constructor
 * opens a buffered DataOutputStream and writes the fixed header from writeHeader. It then writes a
 * tagged block of string key/value pairs, one tagged description for each table from index 32 up,
 * and sections 0 through 19 in ascending order, closing the stream at the end. writeObjectSection
 * tags each section and either hands it to one of seven dedicated writers or encodes the generic
 * IndexedList from snapshot.tableFor. Every section has the same layout: an entry count, then for
 * each entry its index or key, a 0 or 1 presence flag and, when the flag is 1, a typed payload, so
 * a reader can rebuild sparse tables position by position.
 */
package com.alvero.heap.writer;

import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.CountedSample;
import com.alvero.snapshot.CounterArray;
import com.alvero.snapshot.DualLongArray;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.IndexBuffer;
import com.alvero.snapshot.IndexEntry;
import com.alvero.snapshot.IntPair;
import com.alvero.snapshot.KeyUtil;
import com.alvero.snapshot.AllocInfo;
import com.alvero.snapshot.MethodRecord;
import com.alvero.snapshot.MonitorRecord;
import com.alvero.snapshot.PackedIds;
import com.alvero.snapshot.Range;
import com.alvero.snapshot.RowEntry;
import com.alvero.snapshot.RowStats;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StatsRecord;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.Asserts;
import com.alvero.util.IndexedList;
import com.alvero.util.LongArray;
import com.alvero.util.RingBuffer;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;
import com.alvero.util.RuntimeIOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * All writing happens in the constructor, and the other methods are private and run only from it,
 * so the file is complete once the constructor returns normally.
 */
public final class SnapshotWriter {
    private static final int FLAG_NONE = 0;
    private static final int FLAG_ONE = 1;
    private final SnapshotDatabase snapshot;
    /**
     * Bits 2 and 4 of these flags decide whether section 1 records carry the optional
     * createdMillis and duration longs; the same value is also stored as text in the header map.
     */
    private final long snapshotFlags;

    /**
     * Writes the whole file in this call; on failure the stream is still closed and the exception
     * propagates, and this constructor does not delete the partly written file.
     */
    public SnapshotWriter(@NotNull SnapshotDatabase snapshot, @NotNull File snapshotFile, @NotNull String sessionName, @Nullable String platform, @Nullable String agentVersion, long createdAt, long sessionId, long snapshotFlags) throws IOException {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (snapshotFile == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (sessionName == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            this.snapshot = snapshot;
            this.snapshotFlags = snapshotFlags;
            // Obtained once and updated after each numbered section below.
            ProgressTracker progress = ProgressTracker.getCurrent();

            // Because of the buffer, bytes reach the file only on flush, so the close in the
            // finally block is what completes the file.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(snapshotFile)));
            Throwable failure = null;

            try {
                // The header is 31 bytes: an 18-byte magic, a zero byte, an int and an 8-byte
                // timestamp.
                writeHeader(out);
                out.writeByte(37);
                out.writeInt(0);
                out.writeInt(-1);
                // A HashMap has no fixed iteration order, so the pairs below can come out in any
                // order, and their position in the file carries no meaning.
                HashMap<String, String> header = new HashMap();
                header.put("header", "Acme Java Tool snapshot, https://www.acme.example\n");
                header.put("snapshot_version", Integer.toString(88));
                header.put("created_by_version", "Acme Tool 2019.1-b117");
                // Optional entries are left out rather than written as null, so the pair count
                // written after tag 1 is between 9 and 11.
                if (agentVersion != null) {
                    header.put("agent_version", agentVersion);
                }

                if (platform != null) {
                    header.put("platform", platform);
                }

                header.put("session_id", Long.toString(sessionId));
                header.put("session_name", sessionName);
                header.put("snapshot_flags", Long.toString(snapshotFlags));
                header.put("creation_time_ms", Long.toString(createdAt));
                header.put("sizeof_pointer", "4");
                header.put("oid_count", "0");
                // Tag 1 opens the key/value block: the pair count, then each key and value as a
                // length-prefixed string from writeString.
                out.writeByte(1);
                out.writeInt(header.size());

                for (Map.Entry<String, String> entry : header.entrySet()) {
                    writeString(out, (String)entry.getKey());
                    writeString(out, (String)entry.getValue());
                }

                int tableCount = snapshot.getTableCount();

                // Tables below index 32 are not written as tag-3 records. Each one is written as the
                // description that SnapshotDatabase.addTable parses; indexes without a table are skipped.
                for (int i = 32; i < tableCount; ++i) {
                    EventTable table = snapshot.getTableOrNull(i);
                    if (table == null) continue;
                    out.write(3);
                    out.writeInt(i);
                    writeString(out, describeTable(table));
                }

                // Progress is reported as the section number out of 19, so it reads 0/19 after
                // section 0 and 19/19 after the last one.
                for (int section = 0; section <= 19; ++section) {
                    writeObjectSection(out, section);
                    progress.setProgress(section, 19L);
                }

            } catch (Throwable e) {
                // The first failure is kept so that a close failing afterwards is attached to it
                // as suppressed instead of replacing it.
                failure = e;
                throw e;
            } finally {
                if (out != null) {
                    if (failure != null) {
                        try {
                            out.close();
                        } catch (Throwable closeError) {
                            failure.addSuppressed(closeError);
                        }
                    } else {
                        // On success a close failure propagates, since close flushes the buffer
                        // and a failed flush leaves the file incomplete.
                        out.close();
                    }
                }

            }
        }
    }

    /**
     * The table name, the column count, then each column's name and type, one per line.
     */
    private static String describeTable(@NotNull EventTable table) {
        // For a table named t with one column c this yields four lines: t, 1, c and the column's
        // data type as text.
        StringBuilder sb = new StringBuilder(table.getName()).append('\n').append(table.getColumns().size());
        for (EventColumn column : table.getColumns()) {
            sb.append('\n').append(column.name).append('\n').append(column.getDataType());
        }
        return sb.toString();
    }

    /**
     * Each string is an int byte count followed by the bytes from StringUtils.toBytes; null is
     * written as length -1, which no byte array can have, so readers can tell it apart from a real
     * string.
     */
    private void writeString(@NotNull DataOutputStream out, @Nullable String s) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (s == null) {
            out.writeInt(-1);
        } else {
            byte[] bytes = StringUtils.toBytes(s);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    private static void writeHeader(@NotNull DataOutputStream out) throws IOException {
        // The magic must encode to exactly 18 bytes so the later header fields sit at fixed
        // offsets: the zero byte at 18, the int at 19 and the timestamp at 23.
        byte[] MAGIC = StringUtils.toBytes(HprofSnapshotLoader.ALVERO_FILE_MAGIC);
        if (MAGIC.length != 18) {
            Asserts.fail();
        }

        out.write(MAGIC);
        out.write(0);
        out.writeInt(4);
        // This is the clock at the moment of writing, separate from the createdAt value stored as
        // text in the key/value block.
        out.writeLong(System.currentTimeMillis());
    }

    private void writeObjectSection(@NotNull DataOutputStream out, int section) throws IOException {
        // Each section begins with tag 2 and its number; sections 3, 5, 7, 13, 17, 18 and 19 have
        // dedicated layouts, and all others take the generic list encoding below.
        out.write(2);
        out.writeInt(section);
        if (section == 13) {
            this.writeClassDescriptors(out);
        } else if (section == 3) {
            this.writeEntries(out);
        } else if (section == 5) {
            this.writeLongPairs(out);
        } else if (section == 7) {
            this.writeIntQuads(out);
        } else if (section == 17) {
            this.writeIntLongMap(out, this.snapshot.callCounts);
        } else if (section == 18) {
            this.writeDedupEntries(out);
        } else if (section == 19) {
            this.writeIntLongMap(out, this.snapshot.allocObjectCounts);
        } else {
            // In the generic encoding the count is the list size, and every slot up to it gets an
            // index and a flag, so a null slot costs 8 bytes and keeps the positions of the
            // entries after it.
            IndexedList<?> table = this.snapshot.tableFor(section);
            int entryCount = table.size();
            out.writeInt(entryCount);

            for (int i = 0; i < entryCount; ++i) {
                out.writeInt(i);
                Object entry = table.get(i);
                if (entry == null) {
                    out.writeInt(0);
                } else {
                    out.writeInt(1);
                    // The payload cast is chosen by section number; an entry of any other class in
                    // a section's list throws ClassCastException and leaves the file partly
                    // written.
                    switch(section) {
                        case 0:
                            this.writeString(out, (String)entry);
                            break;
                        case 1:
                            // The section 1 payload is 28 bytes (four ints, a long and an int)
                            // plus 8 for each optional field; with snapshotFlags 6 both optional
                            // fields are present, giving 44 bytes.
                            StatsRecord rowMan = (StatsRecord)entry;
                            out.writeInt(rowMan.nameId);
                            out.writeInt(rowMan.tableIndex);
                            out.writeInt(rowMan.state);
                            out.writeInt(rowMan.threadId);
                            out.writeLong(rowMan.allocatedBytes);
                            out.writeInt(rowMan.allocatedObjects);
                            // The two optional fields are written only as the flags announce them,
                            // as SnapshotHeader.hasCpuData and hasTracingData tell the reader.
                            if ((this.snapshotFlags & 2L) != 0L) {
                                out.writeLong(rowMan.createdMillis);
                            }
                            if ((this.snapshotFlags & 4L) != 0L) {
                                out.writeLong(rowMan.duration);
                            }
                            break;
                        case 2:
                            MethodRecord record = (MethodRecord)entry;
                            out.writeInt(record.nameId);
                            out.writeInt(record.signatureId);
                            out.writeInt(record.classNameId);
                            out.writeInt(record.packageNameId);
                            out.writeInt(record.returnTypeId);
                            out.writeInt(record.sourceFileId);
                            break;
                        // Section 8 entries carry only the presence flag and no payload.
                        case 8:
                            break;
                        // Sections with dedicated writers are dispatched before this switch and
                        // never arrive here; the shared throw rejects them and any number not
                        // listed.
                        case 3:
                        case 5:
                        case 7:
                        case 13:
                        case 17:
                        case 18:
                        case 19:
                        default:
                            throw new UnexpectedValueException(section);
                        case 4:
                            // Section 4 payload: four ints then two longs, 32 bytes per entry.
                            MonitorRecord mixed = (MonitorRecord)entry;
                            out.writeInt(mixed.waiterThread);
                            out.writeInt(mixed.frame);
                            out.writeInt(mixed.ownerThread);
                            out.writeInt(mixed.classNameId);
                            out.writeLong(mixed.timeNs);
                            out.writeLong(mixed.count);
                            break;
                        case 6:
                            // Section 6 payload is 16 bytes: two ints and a long.
                            RowEntry rowEntry = (RowEntry)entry;
                            out.writeInt(rowEntry.stringId);
                            out.writeInt(rowEntry.count);
                            out.writeLong(rowEntry.size);
                            break;
                        case 9:
                            CountedSample sample = (CountedSample)entry;
                            out.writeInt(sample.count);
                            out.writeLong(sample.time);
                            break;
                        case 10:
                            // Section 10 payload is three longs, 24 bytes per entry.
                            AllocInfo triple = (AllocInfo)entry;
                            out.writeLong(triple.instances);
                            out.writeLong(triple.bytes);
                            out.writeLong(triple.allocations);
                            break;
                        case 11:
                            IndexEntry keyOffset = (IndexEntry)entry;
                            out.writeInt(keyOffset.nameId);
                            out.writeLong(keyOffset.timeFrame);
                            break;
                        case 12:
                            IntPair pair = (IntPair)entry;
                            out.writeInt(pair.first);
                            out.writeInt(pair.second);
                            break;
                        case 14:
                            RowStats rowStats = (RowStats)entry;
                            out.writeInt(rowStats.startRow);
                            out.writeInt(rowStats.endRow);
                            out.writeInt(rowStats.startDepth);
                            out.writeInt(rowStats.endDepth);
                            out.writeLong(rowStats.weight);
                            break;
                        case 15:
                            IndexBuffer indexBuffer = (IndexBuffer)entry;
                            out.writeInt(indexBuffer.tableIndex);
                            out.writeInt(indexBuffer.recordId);
                            // The array length is written after the two ids, so a reader knows how
                            // many ints follow.
                            out.writeInt(indexBuffer.values.length);
                            // Example: values {7, 9} are written as tableIndex, recordId, 2, 7, 9.
                            int[] indices = indexBuffer.values;
                            int idx = indices.length;

                            for (int i1 = 0; i1 < idx; ++i1) {
                                int index = indices[i1];
                                out.writeInt(index);
                            }
                            break;
                        case 16:
                            Range range = (Range)entry;
                            out.writeInt(range.start);
                            out.writeInt(range.end);
                    }
                }
            }

        }
    }

    /**
     * Writes cpuStats as indexed pairs of longs; a pair whose halves are both 0 is written as
     * absent, so a stored (0, 0) and an empty slot read back the same way.
     */
    private void writeLongPairs(@NotNull DataOutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            DualLongArray array = this.snapshot.cpuStats;
            int arraySize = array.size();
            out.writeInt(arraySize);

            for (int i = 0; i < arraySize; ++i) {
                out.writeInt(i);
                long first = array.getFirst(i);
                long second = array.getSecond(i);
                if (first == 0L && second == 0L) {
                    out.writeInt(0);
                } else {
                    out.writeInt(1);
                    out.writeLong(first);
                    out.writeLong(second);
                }
            }

        }
    }

    /**
     * Every frame is written as present, followed by its parent, code point, first child and next
     * sibling; each entry is 24 bytes, so n frames take 4 + 24n bytes after the section tag.
     */
    private void writeIntQuads(@NotNull DataOutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            FrameTable array = this.snapshot.frames;
            int arraySize = array.size();
            out.writeInt(arraySize);

            for (int i = 0; i < arraySize; ++i) {
                out.writeInt(i);
                out.writeInt(1);
                out.writeInt(array.getParent(i));
                out.writeInt(array.getCodePoint(i));
                out.writeInt(array.getFirstChild(i));
                out.writeInt(array.getNextSibling(i));
            }

        }
    }

    /**
     * Writes the count, then key, flag 1 and value for each pair. The count written first must
     * match the number of pairs that copyTo visits. An IOException inside the callback is wrapped
     * in RuntimeIOException.
     */
    private void writeIntLongMap(@NotNull DataOutputStream out, @NotNull CounterArray array) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (array == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            out.writeInt(array.count());
            array.copyTo((key, value) -> {
                try {
                    out.writeInt(key);
                    out.writeInt(1);
                    out.writeLong(value);
                    return true;
                } catch (IOException e) {
                    // The exception leaves writeIntLongMap as the unchecked RuntimeIOException
                    // rather than IOException, and the constructor's catch of Throwable still
                    // closes the stream.
                    throw new RuntimeIOException(e);
                }
            });
        }
    }

    /**
     * Writes threadFrameIndex; a zero long is written as absent, otherwise its KeyUtil.lowInt part
     * is written first and its KeyUtil.highInt part second.
     */
    private void writeEntries(@NotNull DataOutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            LongArray array = this.snapshot.threadFrameIndex;
            int arraySize = array.size();
            out.writeInt(arraySize);

            for (int i = 0; i < arraySize; ++i) {
                out.writeInt(i);
                long value = array.get(i);
                if (value == 0L) {
                    out.writeInt(0);
                } else {
                    out.writeInt(1);
                    out.writeInt(KeyUtil.lowInt(value));
                    out.writeInt(KeyUtil.highInt(value));
                }
            }

        }
    }

    /**
     * Same layout as writeEntries, applied to allocPoints and split with PackedIds instead of
     * KeyUtil.
     */
    private void writeDedupEntries(@NotNull DataOutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            LongArray array = this.snapshot.allocPoints;
            int arraySize = array.size();
            out.writeInt(arraySize);

            for (int i = 0; i < arraySize; ++i) {
                out.writeInt(i);
                long value = array.get(i);
                if (value == 0L) {
                    out.writeInt(0);
                } else {
                    out.writeInt(1);
                    out.writeInt(PackedIds.lowInt(value));
                    out.writeInt(PackedIds.highInt(value));
                }
            }

        }
    }

    /**
     * Writes the telemetry ring buffer; the indexes written are ring positions from getStart to
     * getEnd, not counted from 0, so with start 10 and end 13 the count is 3 and the indexes are
     * 10, 11 and 12.
     */
    private void writeClassDescriptors(@NotNull DataOutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            RingBuffer<SampleBlock> list = this.snapshot.telemetry;
            int start = list.getStart();
            int end = list.getEnd();
            out.writeInt(end - start);

            for (int i = start; i < end; ++i) {
                out.writeInt(i);
                SampleBlock segment = (SampleBlock)list.get(i);
                if (segment == null) {
                    out.writeInt(0);
                } else {
                    out.writeInt(1);
                    out.writeInt(segment.starts.length);
                    // A disabled segment writes -1 in place of its node count.
                    out.writeInt(segment.enabled ? segment.nodes.length : -1);

                    int index;
                    // Exactly 12 counters are written whatever the array length, so counters must
                    // hold at least 12 values.
                    for (index = 0; index < 12; ++index) {
                        out.writeInt(segment.counters[index]);
                    }

                    // ends is read with the indexes of starts, so it must be at least as long;
                    // each start is immediately followed by its end.
                    for (index = 0; index < segment.starts.length; ++index) {
                        out.writeInt(segment.starts[index]);
                        out.writeInt(segment.ends[index]);
                    }

                    // Each node takes 20 bytes: three ints and a long.
                    for (CallNode node : segment.nodes) {
                        out.writeInt(node.methodId);
                        out.writeInt(node.parentId);
                        out.writeInt(node.count);
                        out.writeLong(node.time);
                    }
                }
            }

        }
    }
}
