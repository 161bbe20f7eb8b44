/*
 * Chooses how an object of a given class is summarised, and provides helpers for writing name =
 * value text into a RichLabel. create tests the class-name set against a fixed list of platform
 * types in order and returns the matching specialised adapter. After that it falls back on the
 * class's collection adapter, boxed types and single-reference wrappers, and returns null when
 * nothing fits. Subclasses implement the three abstract views for a selected object in a snapshot.
 */
package com.alvero.heap.model;

import com.alvero.collections.adapters.CollectionAdapter;
import com.alvero.collections.adapters.SelectStep;
import com.alvero.hprof.value.ColorIntType;
import com.alvero.hprof.value.DurationType;
import com.alvero.hprof.value.InstantType;
import com.alvero.hprof.value.LocalDateTimeType;
import com.alvero.hprof.value.LocalDateType;
import com.alvero.hprof.value.LocalTimeValue;
import com.alvero.hprof.value.MonthDayType;
import com.alvero.hprof.value.OffsetDateTimeValue;
import com.alvero.hprof.value.OffsetTimeValue;
import com.alvero.hprof.value.PeriodValue;
import com.alvero.hprof.value.YearMonthType;
import com.alvero.hprof.value.ZoneOffsetValue;
import com.alvero.hprof.value.ZonedDateTimeValue;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;

public abstract class ValueAdapter {
    /**
     * Descriptor of the class the adapter was created for, kept for subclasses.
     */
    protected final ClassDescriptor view;
    private static final String SIZE_KEY = "size";

    protected ValueAdapter(ClassDescriptor descriptor) {
        this.view = descriptor;
    }

    public static ValueAdapter create(NameSet names, ClassDescriptor descriptor) {
        if (names == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (descriptor == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        // Checks run top to bottom and the first hit wins, so a set containing both
        // java.lang.Thread and java.lang.Enum gets a ThreadInfoValue.
        if (names.contains("java.lang.Thread")) return new ThreadInfoValue(descriptor);
        if (names.contains("java.lang.Enum")) return new EnumValue(descriptor);
        if (names.contains("java.util.UUID")) return new UuidFieldsValue(descriptor);
        if (names.contains("java.math.BigDecimal")) return new DecimalValue(descriptor);
        if (names.contains("java.math.BigInteger")) return new BigIntegerValue(descriptor);
        if (names.contains("java.lang.reflect.Field")) return new FieldDescriptorValue(descriptor);
        if (names.contains("java.lang.reflect.Constructor")) return new MethodSignatureValue(descriptor);
        if (names.contains("java.lang.reflect.Method")) return new MethodDescriptorValue(descriptor);
        if (names.contains("java.util.Date")) return new DateValue(descriptor);
        if (names.contains("java.time.LocalDate")) return new LocalDateType(descriptor);
        if (names.contains("java.time.YearMonth")) return new YearMonthType(descriptor);
        if (names.contains("java.time.MonthDay")) return new MonthDayType(descriptor);
        if (names.contains("java.time.LocalTime")) return new LocalTimeValue(descriptor);
        if (names.contains("java.time.LocalDateTime")) return new LocalDateTimeType(descriptor);
        if (names.contains("java.time.Duration")) return new DurationType(descriptor);
        if (names.contains("java.time.Instant")) return new InstantType(descriptor);
        if (names.contains("java.time.OffsetDateTime")) return new OffsetDateTimeValue(descriptor);
        if (names.contains("java.time.OffsetTime")) return new OffsetTimeValue(descriptor);
        if (names.contains("java.time.ZonedDateTime")) return new ZonedDateTimeValue(descriptor);
        if (names.contains("java.time.Period")) return new PeriodValue(descriptor);
        if (names.contains("java.time.ZoneOffset")) return new ZoneOffsetValue(descriptor);
        // Several types are summarised by one string field, named per type: id, currencyCode,
        // path, name or file.
        if (names.contains("java.time.ZoneRegion")) return new StringFieldValue(descriptor, "id");
        if (names.contains("java.awt.Color")) return new ColorIntType(descriptor);
        if (names.contains("java.util.Currency")) return new StringFieldValue(descriptor, "currencyCode");
        // All five file-related types read the same path field.
        if (names.contains("java.io.File") || names.contains("java.io.FileInputStream") || names.contains("java.io.FileOutputStream") || names.contains("java.io.RandomAccessFile") || names.contains("sun.nio.ch.FileChannelImpl")) return new StringFieldValue(descriptor, "path");
        if (names.contains("java.util.jar.JarFile")) return new StringFieldValue(descriptor, "name");
        if (names.contains("java.util.zip.ZipFile")) return new StringFieldValue(descriptor, "name");
        if (names.contains("java.net.URL")) return new StringFieldValue(descriptor, "file");
        if (names.contains("java.nio.Buffer")) return new ArrayCapacityValue(descriptor);

        // Collections are considered only once no named type has matched. A SelectStep adapter
        // gets the range view, and any other adapter shows its size under the size key.
        CollectionAdapter adapter = descriptor.getOwnerSet();
        if (adapter instanceof SelectStep) return new ArrayRangeValue(descriptor, (SelectStep) adapter);
        if (adapter != null) return new SizeValueAdapter(SIZE_KEY, descriptor, adapter);
        if (BoxedValue.isBoxedClass(descriptor.getName())) return new BoxedValue(descriptor);
        // A class with no primitive fields and exactly one reference field is shown through that
        // reference.
        if (descriptor.getPrimitiveFieldCount() == 0 && descriptor.getReferenceFieldCount() == 1) return new ReferenceValue(descriptor);
        // null tells the caller that this class has no summary form.
        return null;
    }

    /**
     * Each subclass gives three views of the object at selection: a Comparable, a plain string,
     * and styled output appended to a label.
     */
    public abstract Comparable<?> getComparable(HeapSnapshot snapshot, int selection);

    public abstract String toText(HeapSnapshot snapshot, int selection);

    public abstract void write(RichLabel label, HeapSnapshot snapshot, int selection);

    /**
     * Appends a small gap, an equals sign and another small gap, which is the separator writeField
     * relies on.
     */
    static void writeEquals(RichLabel label) {
        if (label == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        label.addSpacing(Spacing.small);
        label.append("=");
        label.addSpacing(Spacing.small);
    }

    /**
     * Writes the separator first, then the value text passed as key, after the name the caller has
     * written, e.g. "size = 3".
     */
    protected static void writeField(RichLabel label, String key) {
        if (label == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (key == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        writeEquals(label);
        label.append(key);
    }
}
