/*
 * Lists the units of charted values, each paired with a positive factor: 100 for percents, 1024
 * for byte units, 1000 for durations and 10 for the absolute counts. getBaseUnit maps each
 * per-second unit onto its plain counterpart and leaves every other unit as it is.
 */
package com.alvero.obfuscator.timeline;

import com.alvero.util.Asserts;

import javax.annotation.Nonnull;

/**
 * Units of charted values, each with its factor.
 */
public enum TimeUnit2 {
    PERCENTS(100),
    ABSOLUTE(10),
    ABSOLUTE_PER_SEC(10),
    ABSOLUTE_SCALABLE(10),
    ABSOLUTE_SCALABLE_PER_SEC(10),
    BYTES(1024),
    BYTES_PER_SEC(1024),
    DURATION_MS(1000),
    DURATION_MKS(1000);

    /**
     * Set only by the constructor and never changed afterwards, although it is not declared final.
     */
    private long factor;

    private TimeUnit2(long factor) {
        // Each factor must be positive. A zero or negative value fails while the enum is being
        // initialised.
        if (factor <= 0L) Asserts.fail();
        this.factor = factor;
    }

    public long getFactor() {
        return factor;
    }

    /** Unit without the per-second rate, or this unit itself. */
    @Nonnull
    public TimeUnit2 getBaseUnit() {
        // Only the three per-second units map to another unit. Percents, durations and plain units
        // return themselves.
        switch (this) {
            case ABSOLUTE_PER_SEC:
                return ABSOLUTE;
            case ABSOLUTE_SCALABLE_PER_SEC:
                return ABSOLUTE_SCALABLE;
            case BYTES_PER_SEC:
                return BYTES;
            default:
                return this;
        }
    }
}
