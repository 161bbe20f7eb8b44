/*
 * Base for snapshot metrics: subclasses give values per index, overall or for one thread, plus a
 * value string, a description, a counting flag and a display format. Unit weight 1, limit -1,
 * advance false and kind OTHER are the defaults.
 */
package com.alvero.snapshot;

import com.alvero.ui.ValueFormat;
import org.jetbrains.annotations.NotNull;

public abstract class ProfileMetric {
    public static final ProfileMetric[] NONE = new ProfileMetric[0];

    public abstract long valueAt(int index);

    public abstract long valueFor(ProfileThread thread, int index);

    public long getUnitWeight() {
        return 1L;
    }

    public long getLimit() {
        return -1L;
    }

    public boolean advance() {
        return false;
    }

    @NotNull
    public abstract String getValue();

    @NotNull
    public abstract String getDescription();

    public ValueKind getKind() {
        return ValueKind.OTHER;
    }

    public abstract boolean isCounting();

    @NotNull
    public abstract ValueFormat getDisplayMode();
}
