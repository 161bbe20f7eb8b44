/*
 * Reads an object's "seconds" and "nanos" fields into a Duration, or null when either field is
 * missing; Duration.ZERO is passed to TemporalValue.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.Duration;

public class DurationType extends TemporalValue {
    private final int nanosField;

    private final int secondsField;

    public DurationType(ClassDescriptor cls) {
        super(cls, Duration.ZERO);
        this.nanosField = cls.getFieldIndex("nanos");
        this.secondsField = cls.getFieldIndex("seconds");
    }

    public Duration readDuration(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        int nanos;
        if (this.secondsField == -1 || this.nanosField == -1) return null;
        nanos = (int) source.readPrimitiveField(object, this.nanosField);
        // ofSeconds normalises the nanosecond part, so seconds 5 with nanos 1500000000 gives 6.5
        // seconds, and negative nanos borrow from the seconds.
        Duration result = Duration.ofSeconds(source.readPrimitiveField(object, this.secondsField), nanos);
        return result;
    }

    @Override
    public Object getValue(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Object result = readDuration(source, object);
        return result;
    }
}
