/*
 * Writes a debug trace of the file's record structure, active only when the yjp.debug.hprof
 * property is true. Subclasses name the tags and say which ones count as heap-dump tags.
 */
package com.alvero.heap.writer;

import com.alvero.deadlock.Formats;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.util.Log;

abstract class HprofStructureLogger {
    // debug info
    int repeatCount;
    String lastTag = "";
    private static final boolean debugEnabled = ConfigProperties.getBoolean("yjp.debug.hprof", false);

    abstract String tagName(int tag);

    abstract boolean isHeapDumpTag(int tag);

    void logRecord(int tag, long offsetInSnapshotFile, int size) {
        if (!debugEnabled) return;
        String tagName = tagName(tag);
        // Heap-dump tags are printed at once with their position and length, after any pending
        // count has been flushed.
        if (isHeapDumpTag(tag)) {
            flushCounts();
            Log.info("hprof_file_structure: [position: " + Formats.formatInteger(offsetInSnapshotFile) + "]: " + tagName + " record_length=" + HprofSnapshotLoader.formatLength(size));
            lastTag = "";
            repeatCount = 0;
        } else {
            // Other tags are counted in runs. For utf8, utf8, load_class, the arrival of
            // load_class logs "utf8: 2" and starts a new count.
            if (!lastTag.equals(tagName)) {
                flushCounts();
            }
            lastTag = tagName;
            repeatCount++;
        }
    }

    void flushCounts() {
        if (repeatCount <= 0) {
            return;
        }
        Log.info("hprof_file_structure: " + lastTag + ": " + repeatCount);
        lastTag = "";
        repeatCount = 0;
    }
}
