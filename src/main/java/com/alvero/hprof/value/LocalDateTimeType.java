/*
 * Builds a LocalDateTime from two referenced objects, "date" and "time", which readAs decodes as a
 * LocalDate and a LocalTime. readLocalDateTime returns null when either field is missing from the
 * class or either part cannot be read. LocalDateTime.MIN is passed to TemporalValue.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public class LocalDateTimeType extends TemporalValue {
    protected final int dateField;
    protected final int timeField;

    public LocalDateTimeType(ClassDescriptor ct) {
        super(ct, LocalDateTime.MIN);
        // These indexes come from findFieldIndex, with -1 meaning absent, and the reference slot
        // read for each is its index plus 1.
        this.dateField = ct.findFieldIndex("date");
        this.timeField = ct.findFieldIndex("time");
    }

    public LocalDateTime readLocalDateTime(HeapSnapshot s, int obj) {
        if (s == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        LocalDate date;
        LocalTime time;
        if (this.dateField == -1 || this.timeField == -1) return null;
        date =
                readAs(
                        s,
                        s.getReference(obj, 1 + this.dateField),
                        java.time.LocalDate.class);
        // A date that cannot be read stops the method before the time is read.
        if (date == null) return null;
        time =
                readAs(
                        s,
                        s.getReference(obj, 1 + this.timeField),
                        java.time.LocalTime.class);
        if (time == null) return null;
        LocalDateTime result = LocalDateTime.of(date, time);
        return result;
    }

    @Override
    public Object getValue(HeapSnapshot s, int obj) {
        if (s == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Object result = readLocalDateTime(s, obj);
        return result;
    }
}
