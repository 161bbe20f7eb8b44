/*
 * Decides which call-tree rows a view shows. A row passes when any of its measure values is
 * non-zero, unless a configuration switch accepts everything. acceptsElement and accept apply the
 * instance's measures to a row node. The static helpers run the same test on a stored row, or
 * directly on a frame's measure values.
 */
package com.alvero.calltree;

import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.legend.ThrowCountMeasure;
import com.alvero.treetable.RowFilter;
import com.alvero.util.Asserts;

/**
 * Accepts rows that have at least one non-zero measure value.
 */
final class AcceptFilter implements RowFilter {
    /**
     * Read once, when the class loads, from a boolean configuration property that defaults to
     * false; when true, every row passes whatever its values.
     */
    private static final boolean acceptAll = ConfigProperties.getBoolean("yjp.accept.all", false);
    private final ProfileMetric[] measures;

    public AcceptFilter(ProfileMetric[] measures) {
        if (measures == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            Asserts.arrayFilled(measures);
            this.measures = measures;
        }
    }

    public boolean acceptsElement(RowNode object) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            return acceptAll || hasNonZero(object, measures);
        }
    }

    /**
     * Any node that is not a RowData always passes. For RowData, values and columns are paired by
     * index, so both arrays must have the same length. Negative values count as non-zero. If the
     * first column is a ThrowCountMeasure and its value is zero, the row is rejected at once:
     * values {0, 7} give false there, while the same values under any other first column give
     * true.
     */
    public static boolean hasNonZero(RowNode object, ProfileMetric[] columns) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            if (object instanceof RowData) {
                long[] values = ((RowData)object).values;
                if (values.length != columns.length) {
                    Asserts.fail();
                }

                for(int i = 0; i < values.length; ++i) {
                    ProfileMetric column = columns[i];
                    if (Math.abs(values[i]) != 0L) {
                        return true;
                    }

                    // a zero throw count in the first column rejects the row
                    if (column instanceof ThrowCountMeasure && i == 0 && values.length > 0) {
                        return false;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Same rule as hasNonZero, but the values are read from the measures rather than from a row.
     * With a null threadRef it uses the snapshot-wide valueAt, otherwise the per-thread valueFor.
     * An empty columns array yields false.
     */
    public static boolean hasNonZeroAt(ProfileThread threadRef, int frameId, ProfileMetric[] columns) {
        if (columns == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            for(int i = 0; i < columns.length; ++i) {
                ProfileMetric column = columns[i];
                long value;
                if (threadRef == null) {
                    value = column.valueAt(frameId);
                } else {
                    value = column.valueFor(threadRef, frameId);
                }

                if (Math.abs(value) != 0L) {
                    return true;
                }

                if (column instanceof ThrowCountMeasure && i == 0 && columns.length > 0) {
                    return false;
                }
            }

            return false;
        }
    }

    /**
     * RowFilter entry point; an argument that is not a RowNode fails the cast with
     * ClassCastException.
     */
    @Override
    public boolean accept(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            return this.acceptsElement((RowNode)object);
        }
    }
}
