/*
 * Month-and-day type with no year: the year index is -2, so readDate passes year 0, which
 * makeValue ignores.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.Month;
import java.time.MonthDay;

public class MonthDayType extends DateComponentType<MonthDay> {
    public MonthDayType(ClassDescriptor cls) {
        super(cls, true, false, MonthDay.of(Month.JANUARY, 1), null);
    }

    public MonthDay createMonthDay(int year, short month, short day) {
        // MonthDay.of accepts 29 February because it has no year, but throws DateTimeException for
        // a day the month never has, such as 30 February.
        MonthDay result = MonthDay.of(month, day);
        return result;
    }

    @Override
    public MonthDay makeValue(int year, short month, short day) {
        MonthDay result = createMonthDay(year, month, day);
        return result;
    }

    @Override
    public Object getValue(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Object result = super.readDate(source, object);
        return result;
    }
}
