/*
 * Pairs a display name with a ScaleMode and an optional ScaleFactor. The shown constants give a
 * factor to every static scale and none to FIT_TO_WIDTH, so getFactor on FIT_TO_WIDTH fails.
 * ALL_SCALES lists FIT_TO_WIDTH first and the 1 Hour scale last. TimeModel takes its factors from
 * DEFAULT, SECONDS and that last entry. Equality covers the name, the mode and the factor.
 */
package com.alvero.obfuscator.timeline;

import com.alvero.util.Asserts;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Named time scale with its mode and, for static scales, its factor.
 */
public final class TimeScale {
    public static final TimeScale FIT_TO_WIDTH = new TimeScale("Fit to Width", ScaleMode.DYNAMIC, null);
    public static final TimeScale SECONDS = new TimeScale("Seconds", ScaleMode.STATIC, new ScaleFactor(10000L));
    public static final TimeScale[] ALL_SCALES =
            new TimeScale[]{FIT_TO_WIDTH, SECONDS,
                    new TimeScale("1 Minute", ScaleMode.STATIC, new ScaleFactor(60000L)),
                    new TimeScale("5 Minutes", ScaleMode.STATIC, new ScaleFactor(300000L)),
                    new TimeScale("10 Minutes", ScaleMode.STATIC, new ScaleFactor(600000L)),
                    new TimeScale("1 Hour", ScaleMode.STATIC, new ScaleFactor(3600000L))};
    /**
     * Index 1 is SECONDS itself, so DEFAULT and SECONDS are the same instance.
     */
    public static final TimeScale DEFAULT = ALL_SCALES[1];

    @Nonnull
    private final String name;
    @Nonnull
    private final ScaleMode type;
    private final ScaleFactor factor;

    public TimeScale(@Nonnull String name, @Nonnull ScaleMode type,
                     @Nullable ScaleFactor factor) {
        this.name = name;
        this.type = type;
        this.factor = factor;
    }

    @Nonnull
    public String getName() {
        return name;
    }

    @Nonnull
    public ScaleMode getType() {
        return type;
    }

    @Nonnull
    public ScaleFactor getFactor() {
        // A scale built without a factor fails here instead of returning null.
        if (factor == null) Asserts.fail();
        return factor;
    }

    public long getFactorValue() {
        // Only static scales may be asked; other modes fail even if they carry a factor.
        if (type != ScaleMode.STATIC) Asserts.fail();
        return getFactor().getMajorTickMs();

    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeScale other = (TimeScale) o;
        if (!name.equals(other.name)) return false;
        if (type != other.type) return false;
        // A null factor equals only another null factor.
        return factor != null ? factor.equals(other.factor) : other.factor == null;
    }

    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + type.hashCode();
        // A null factor adds 0, which keeps the hash in line with equals.
        result = 31 * result + (factor != null ? factor.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "TimeScale@" + java.lang.Integer.toHexString(hashCode()) + "{" +
                "name=" + name + "; " +
                "type=" + type + "; " +
                "factor=" + factor +
                "}";
    }
}
