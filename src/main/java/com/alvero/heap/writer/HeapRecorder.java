/*
 * Splits object records into per-kind rows: addInstance, addPlain and addArray each queue a slot
 * reservation, a field-0 reference, a generation and a size, and the first two also an array
 * length. Each of the nine buffer fields calls the matching abstract write method back when it
 * fills or is flushed. Subclasses supply those write targets, the lookups and the handling of
 * field-0 references through addDeferredRef; logStats flushes and reports every buffer.
 */
package com.alvero.heap.writer;

import com.alvero.util.collections.LongObjectMap;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.util.Asserts;
import com.alvero.util.Log;

public abstract class HeapRecorder {

    protected HeapRecorder(int limit) {
        this.limit = limit;
    }

    public final int getLimit() {
        return limit;
    }

    public abstract ClassDescriptor getObject(int id);

    public abstract boolean isExcluded(int to);

    /**
     * Records with from at or above limit are dropped before any row is queued; otherwise
     * totalSize grows by length, e.g. length 5 adds 5 and reserves 6 slots.
     */
    public final void addInstance(int from, int to, int offset, long head, int length) {
        if (from >= limit) {
            return;
        }
        writeInstance(from, to, offset, head, length);
        instanceCount++;
        totalSize += length;
    }

    public final void addPlain(int from, int to, int field, long head, int length) {
        if (from >= limit) {
            return;
        }
        writePlain(from, to, field, head, length);
        plainCount++;
    }

    /**
     * head is checked before the limit test and feeds addSize; unlike the other two paths, no
     * array length row is written.
     */
    public final void addArray(int from, int to, int field, int head, int length) {
        if (head < 0) {
            Asserts.fail();
        }
        if (from >= limit) {
            return;
        }
        reserve(from, length + 1);
        addRef(from, to, 0);
        addGeneration(from, field);
        addSize(from, head);
        arrayCount++;
        totalSize += length;
    }

    private void writeInstance(int from, int to, int offset, long head, int length) {
        reserve(from, length + 1);
        addRef(from, to, 0);
        addGeneration(from, offset);
        addSize(from, head);
        addArrayLength(from, length);
    }

    /**
     * Reserves exactly one slot whatever length is; length appears only as the array length row.
     */
    private void writePlain(int from, int to, int field, long head, int length) {
        reserve(from, 1);
        addRef(from, to, 0);
        addGeneration(from, field);
        addSize(from, head);
        addArrayLength(from, length);
    }

    /**
     * Reservation rows carry 0 first, then the object id and slot count, e.g. reserve(7, 4) queues
     * (0, 7, 4); addRef calls Asserts.fail for from == 0.
     */
    public final void reserve(int from, int count) {
        if (count <= 0) {
            Asserts.fail();
        }
        refs.addRef(0, from, count);
    }

    /**
     * Checks in order: from or to at or above limit is dropped silently, a negative to is logged
     * and dropped, then from 0 or a negative field calls Asserts.fail. Field-0 refs also go to
     * addDeferredRef.
     */
    public final void addRef(int from, int to, int field) {
        if (from >= limit) {
            return;
        }
        if (to >= limit) {
            return;
        }
        if (to < 0) {
            Log.warn("bad ref " + to + " from " + from + " at " + field);
            return;
        }
        if (from == 0) {
            Asserts.fail();
        }
        if (field < 0) {
            Asserts.fail();
        }
        refs.addRef(from, to, field);
        if (field == 0) {
            addDeferredRef(from, to);
        }
    }

    public abstract void addDeferredRef(int from, int to);

    public final void addObjectId(int from, long to) {
        objectIds.addLongValue(from, to);
    }

    public final void addArrayLength(int from, int to) {
        arrayLengths.addPair(from, to);
    }

    public final void addGeneration(int from, int to) {
        // Values of 0 or below are not queued.
        if (to > 0) {
            generations.addPair(from, to);
        }
    }

    public final void addCrc(int from, int to) {
        crcs.addPair(from, to);
    }

    public final void addPrimitive(int from, long to) {
        primitives.addLongValue(from, to);
    }

    public final void addSize(int from, long to) {
        // Only positive sizes are queued, so a zero head leaves no size row.
        if (to > 0) {
            sizes.addLongValue(from, to);
        }
    }

    /**
     * No limit check; the arguments are stored by position in AllocBuffer's four arrays.
     */
    public final void addAlloc(int kind, int timestamp, int tag, long extraData) {
        allocs.addAllocation(kind, timestamp, tag, extraData);
    }

    public final void addArraySame(int from) {
        arraySame.addValue(from);
    }

    /**
     * Each write method gets the buffer's own arrays, valid below count only; the buffer refills
     * them from index 0 once the call returns.
     */
    public abstract void writeArrayLengths(int[] ids, int[] data, int count);

    public abstract void writeGenerations(int[] ids, int[] data, int count);

    public abstract void writeCrcs(int[] ids, int[] data, int count);

    public abstract void writeObjectIds(int[] ids, long[] data, int count);

    public abstract void writePrimitives(int[] ids, long[] data, int count);

    public abstract void writeRefs(int[] ids, int[] data, int[] tags, int count);

    public abstract void writeSizes(int[] ids, long[] data, int count);

    public abstract void writeAllocs(int[] ids, int[] data, int[] tags, long[] units, int count);

    public abstract void writeArraySame(int[] ids, int count);

    /**
     * describe flushes each buffer before reading it, so this also pushes all pending rows to the
     * write methods and resets the counts.
     */
    public void logStats() {
        StringBuilder result = new StringBuilder();

        result.append("flush_all:");

        appendStat(result, "  arr_ls: ", arrayLengths);
        appendStat(result, "  arr_same: ", arraySame);
        appendStat(result, "  alloc: ", allocs);
        appendStat(result, "  gens: ", generations);
        appendStat(result, "  oids: ", objectIds);
        appendStat(result, "  crc:  ", crcs);
        appendStat(result, "  prim: ", primitives);
        appendStat(result, "  refs: ", refs);
        appendStat(result, "  size: ", sizes);

        Log.info(result.toString());
    }

    private void appendStat(StringBuilder result, String label, BufferBase buffer) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (label == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (buffer == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        if (result.length() > 0) {
            result.append("\n");
        }

        result.append(label).append(buffer.describe());
    }

    public
    static final int FLAG_NONE = 0, FLAG_SET = 1;
    public final ObjectIdBuffer objectIds = new ObjectIdBuffer(this);
    public final ArrayLengthBuffer arrayLengths = new ArrayLengthBuffer(this);
    public final GenerationBuffer generations = new GenerationBuffer(this);
    public final CrcBuffer crcs = new CrcBuffer(this);
    public final PrimitiveBuffer primitives = new PrimitiveBuffer(this);
    public final RefBuffer refs = new RefBuffer(this);
    public final SizeBuffer sizes = new SizeBuffer(this);
    public final AllocBuffer allocs = new AllocBuffer(this);
    public final ArraySameBuffer arraySame = new ArraySameBuffer(this);

    public final LongObjectMap<ClassSizer> classSizers =
            new LongObjectMap<>();
    /**
     * Exclusive id bound, enforced only by addInstance, addPlain, addArray and addRef.
     */
    public final int limit;
    /**
     * Bumped per accepted record; DelegatingRecorder moves them into its snapshot and zeroes them.
     */
    public int instanceCount;
    public int arrayCount;
    public int plainCount;
    public long totalSize;
}
