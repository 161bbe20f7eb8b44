/*
 * Base for value types built from int day, month and year fields. readDate reads the components
 * the type has, checks their ranges and passes them to the subclass's makeValue. A type without
 * day or year stores -2 for that index and gets day 1 or year 0 instead. A field the type needs
 * but the class lacks (-1) makes readDate return null.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

public abstract class DateComponentType<T extends Comparable> extends TemporalValue {
    protected final int yearField;
    protected final int monthField;
    protected final int dayField;

    /**
     * Month is always looked up; hasDayField and hasYearField decide whether day and year are.
     */
    private DateComponentType(ClassDescriptor cls, boolean hasDayField, boolean hasYearField, T init) {
        super(cls, init);
        if (init == null) throw new IllegalArgumentException("Parameter 4 must not be null");
        // -2 marks a component the type does not have
        this.dayField = hasDayField ? cls.getFieldIndex("day") : -2;
        this.monthField = cls.getFieldIndex("month");
        this.yearField = hasYearField ? cls.getFieldIndex("year") : -2;
    }

    public T readDate(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        int month;
        if (this.dayField == -1 || this.monthField == -1 || this.yearField == -1) return null;
        int year = this.yearField < 0 ? 0 : (int) source.readPrimitiveField(object, this.yearField);
        int day = this.dayField < 0 ? 1 : (int) source.readPrimitiveField(object, this.dayField);
        // Day is checked only against 1 to 31 and month against 1 to 12; the limits of a
        // particular month are left to makeValue.
        if (day < 1 || day > 31) return null;
        month = (int) source.readPrimitiveField(object, this.monthField);
        if (month < 1 || month > 12) return null;
        T result =  makeValue(year, (short) month, (short) day);
        return result;
    }

    public abstract T makeValue(int year, short month, short day);

    @Override
    public Object getValue(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Object result = readDate(source, object);
        return result;
    }

    public DateComponentType(
            ClassDescriptor cls, boolean hasDayField, boolean hasYearField, Comparable init, ConstructorMarker marker) {
        // The unchecked cast trusts init to be a T; the subclasses here pass null as the marker.
        this(cls, hasDayField, hasYearField, (T) init);
    }
}
