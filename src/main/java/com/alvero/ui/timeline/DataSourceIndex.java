package com.alvero.ui.timeline;

import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.obfuscator.timeline.TypeKey;
import com.alvero.snapshot.RecordSource;
import com.alvero.util.Asserts;

/**
 * Index for a {@link TimePoint}
 *
 * @see com.alvero.obfuscator.timeline.TimePoint
 */
public final class DataSourceIndex<DataSourceType extends RecordSource> {
    /**
     * Key under which a TimePoint carries its DataSourceIndex, so code that holds only the
     * TimePoint can get back to the record.
     */
    public static final TypeKey<DataSourceIndex>    registry = new TypeKey<DataSourceIndex>();

    /** The data source on top of which the TimePoint is created */
    private final DataSourceType dataSource;
    /** An index within the {@link #dataSource} */
    public final int index;

    /**
     * Private: instances are made only by create and are attached to a TimePoint.
     */
    private DataSourceIndex(final DataSourceType dataSource, final int index) {
        if (dataSource == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.dataSource = dataSource;

        if (index < 0) {
            Asserts.fail();
        }
        this.index = index;
    }

    /**
     * Returns a TimePoint at the start time of record index, tagged with the source and index. The
     * index must be non-negative.
     */
    public static <DataSourceType extends RecordSource> TimePoint create(final DataSourceType dataSource,
                                                                         final int index) {
        if (dataSource == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (index < 0) {
            Asserts.fail();
        }
        // The time comes from the record itself. For example, index 3 gives
        // dataSource.getStartTime(3).
        final TimePoint result = new TimePoint(dataSource.getStartTime(index));
        result.put(registry, new DataSourceIndex(dataSource, index));
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public boolean isInRange() {
        // getCount is the first index the source still holds and getDepth the last.
        final int first = dataSource.getCount();
        final int last = dataSource.getDepth();
        return first <= index && index <= last;
    }
}
