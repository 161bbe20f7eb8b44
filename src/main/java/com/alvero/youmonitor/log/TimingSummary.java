/*
 * Holds one session's clamped duration under a filter, computed once in the constructor. It
 * reports the duration directly or as a percentage of the owning session's total duration.
 */
package com.alvero.youmonitor.log;

import com.alvero.deadlock.Formats;
import com.alvero.youmonitor.EventFilter;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class TimingSummary {

    private final Long duration;

    final SessionStats owner;

    TimingSummary(SessionStats statistics, @NotNull EventSession session, @NotNull EventFilter filter, @NotNull ArrayList temp) {
        this.owner = statistics;
        this.duration = EventDurations.clampedDuration(session, filter, temp);
    }

    /**
     * 0 if unknown
     */
    public long getDuration() {
        return duration != null ? duration : 0;
    }

    public boolean hasDuration() {
        return duration != null;
    }

    /**
     * Null if unknown
     */
    public Integer getPercentOfTotal() {
        // An unknown duration gives null rather than 0 percent, so callers can tell a missing
        // value from zero.
        if (hasDuration()) {
            long total = owner.session.getDuration();
            return Formats.percentValue(getDuration(), total, false);
        }
        else {
            return null;
        }
    }
}
