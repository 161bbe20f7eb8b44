/*
 * Date type that needs all three of day, month and year and builds its value with LocalDate.of.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.LocalDate;

public class LocalDateType extends DateComponentType<LocalDate> {
    public LocalDateType(ClassDescriptor cls) {
        super(cls, true, true, LocalDate.MIN, null);
    }

    public LocalDate createLocalDate(int year, short month, short day) {
        // LocalDate.of throws DateTimeException for a day the month lacks, such as 31 April, or
        // for a year outside its range; readDate does not catch it.
        LocalDate result = java.time.LocalDate.of(year, month, day);
        return result;
    }

    @Override
    public LocalDate makeValue(int year, short month, short day) {
        LocalDate result = createLocalDate(year, month, day);
        return result;
    }

    @Override
    public Object getValue(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Calls the same readDate as the inherited getValue, so the result is the same.
        Object result = super.readDate(source, object);
        return result;
    }
}
