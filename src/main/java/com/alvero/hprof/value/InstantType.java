/*
 * Reads an object's "seconds" and "nanos" fields into an Instant counted from the epoch, or null
 * when either field is missing; Instant.MIN is passed to TemporalValue.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.Instant;

public class InstantType extends TemporalValue {
    private final int nanosField;
    private final int secondsField;

    public InstantType(ClassDescriptor cls) {
        super(cls, Instant.MIN);
        this.nanosField = cls.getFieldIndex("nanos");
        this.secondsField = cls.getFieldIndex("seconds");
    }

    public Instant readInstant(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        int nanos;
        if (this.secondsField == -1 || this.nanosField == -1) return null;
        nanos = (int) source.readPrimitiveField(object, this.nanosField);
        // ofEpochSecond moves nanos outside 0 to 999999999 into the seconds, and throws
        // DateTimeException when the result is beyond the Instant range.
        Instant result = Instant.ofEpochSecond(source.readPrimitiveField(object, this.secondsField), nanos);
        return result;
    }

    @Override
    public Object getValue(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Object result = readInstant(source, object);
        return result;
    }
}
