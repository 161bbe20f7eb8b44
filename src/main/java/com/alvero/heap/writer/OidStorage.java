package com.alvero.heap.writer;

import com.alvero.Natives;
import com.alvero.heap.model.DominatorRunner;
import com.alvero.snapshot.SnapshotException;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Collects every object id met in the first scan into a temporary file through an AsyncFileWriter.
 * finish closes the writer and reads exactly count longs back into an array. It then deletes the
 * file and sorts the ids into an OidIndex. addOid may be called any number of times before finish,
 * and neither method may be called once finish has completed.
 */
final class OidStorage {
    private final String fileName;
    private final AsyncFileWriter writer;
    private int count;
    private boolean closed;
    final HprofSnapshotLoader layout;

    public OidStorage(HprofSnapshotLoader layout) {
        this.layout = layout;
        fileName = DominatorRunner.tempPathWithSuffix(".oids");
        Log.info("OidStorage: will write " + fileName);
        try {
            writer = new AsyncFileWriter(fileName);
        } catch (IOException e) {
            throw new CleanupException("Cannot open snapshot: error writing temporary file " + fileName, e);
        }
    }

    public OidIndex finish() {
        if (closed)
            Asserts.fail();
        Log.info("OID_converting: 1");
        try {
            writer.close();
        } catch (IOException e) {
            throw new CleanupException("Cannot open snapshot: error writing temporary file " + fileName, e);
        }
        // count equals the number of ids written, so the array is filled exactly.
        long[] array = new long[count];
        Natives.readLongArrayFromFile(fileName, array);
        FileUtils2.deleteFile(new File(fileName));
        Log.info("OID_converting: 2");
        // Sorting is required because OidIndex binary-searches the array to map an id to its
        // one-based position.
        Arrays.sort(array);
        Log.info("OID_converting: done");
        closed = true;
        OidIndex result = new OidIndex(count, array);
        if (result == null)
            throw new IllegalStateException("Method must not return null");
        return result;
    }

    public void addOid(long oid) {
        // Zero is the "no object" value in OidIndex.indexOf, so it can never be stored as a real
        // id.
        if (oid == 0)
            throw new SnapshotException(layout.file, "oid is 0");
        if (closed)
            Asserts.fail();
        try {
            writer.putLong(oid);
        } catch (IOException e) {
            throw new CleanupException("Cannot open snapshot: error writing temporary file " + fileName, e);
        }
        // The cap keeps count within an int, which is the array length and the OidIndex size.
        if (count == Integer.MAX_VALUE)
            throw new CleanupException("Sorry, this snapshot cannot be opened because it contains more than 2,147,483,647 (2^31-1) objects");
        ++count;
    }
}
