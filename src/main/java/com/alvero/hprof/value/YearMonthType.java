/*
 * Year-and-month type with no day: the day index is -2, so readDate passes day 1, which always
 * passes its range check and which makeValue ignores.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.Month;
import java.time.YearMonth;

public class YearMonthType extends DateComponentType<YearMonth> {
    public YearMonthType(ClassDescriptor cls) {
        // -999999999 is the lowest year YearMonth accepts, so the initial value is the earliest
        // possible YearMonth.
        super(cls, false, true, YearMonth.of(-999999999, Month.JANUARY), null);
    }

    public YearMonth createYearMonth(int year, short month, short day) {
        // YearMonth.of throws DateTimeException for a year outside that range.
        YearMonth result = java.time.YearMonth.of(year, month);
        return result;
    }

    @Override
    public YearMonth makeValue(int year, short month, short day) {
        YearMonth result = createYearMonth(year, month, day);
        return result;
    }

    @Override
    public Object getValue(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Object result = super.readDate(source, object);
        return result;
    }
}
