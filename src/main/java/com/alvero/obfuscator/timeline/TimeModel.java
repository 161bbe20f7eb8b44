/*
 * Maps millisecond times to integer ticks on a time axis and back. It keeps an interval, a chosen
 * scale, an optional fixed tick count and an offset, and derives from them an origin, an effective
 * scale and a tick count. setScale, setFixedTicks and setInterval recompute the origin first and
 * then call update(), since computeTicks converts through timeToTick, which reads origin. update()
 * notifies listeners only for values that actually changed. setOffset leaves the origin alone and
 * fires its own offset callback after any scale or tick callbacks.
 */
package com.alvero.obfuscator.timeline;

import com.alvero.util.Asserts;

import javax.annotation.Nonnull;
import java.util.ArrayList;

/**
 * Time axis model.
 */
public final class TimeModel {
    public static final int MIN_TICKS = 10, PERCENT_BASE = 100;

    private final ArrayList<TimeModelListener> listeners =
            new ArrayList<TimeModelListener>(2);
    /**
     * scale is the one chosen by setScale; effectiveScale is what computeScale derived from it and
     * is what getScale and the tick conversions use.
     */
    private ScaleFactor scale = TimeScale.DEFAULT.getFactor(),
            effectiveScale = TimeScale.DEFAULT.getFactor();
    private TimeInterval interval = new TimeInterval(0L, 0L);
    private long origin;
    /**
     * fixedTicks of -1, or any negative value, means the tick count follows the interval; zero or
     * more pins the tick count to that value.
     */
    private int offset, fixedTicks = -1, ticks;

    public final @Nonnull ScaleFactor getScale() {
        return effectiveScale;
    }

    public int getTicks() {
        return ticks;
    }

    public final void addListener(@Nonnull TimeModelListener l) {
        // A listener already registered (by equals) fails rather than being added twice.
        if (listeners.contains(l)) Asserts.fail();
        listeners.add(l);
    }

    public final void removeListener(@Nonnull TimeModelListener l) {
        // Removing a listener that was never registered fails.
        if (!listeners.remove(l)) Asserts.fail();
    }

    /** Time in milliseconds at the left edge (tick zero). */
    public final long getOrigin() {
        return origin;
    }

    public final void setOrigin(long origin) {
        this.origin = origin;
    }

    //region setup related

    private void updateOrigin() {
        long left = interval.start;
        // Without fixed ticks the origin snaps down to the chosen scale's major tick so ticks line
        // up: with a 10000 ms tick, a start of 25300 gives origin 20000.
        if (fixedTicks < 0) {
            setOrigin(floorToScale(left));
        } else {
            setOrigin(left);
        }
    }

    /**
     * Without fixed ticks returns the chosen scale, otherwise a scale
     * that fits the interval into the fixed ticks.
     */
    @Nonnull
    private ScaleFactor computeScale() {
        ScaleFactor result;
        if (fixedTicks < 0) {
            result = scale;
        } else {
            // The ticks left after the offset must hold the whole interval.
            int width = fixedTicks - offset;
            if (width > 0) {
                // A zero-length interval would give a major tick of 0, so the default scale is
                // used instead.
                if (interval.end - interval.start == 0) {
                    result = TimeScale.DEFAULT.getFactor();
                } else {
                    // Interval length times 100 over width, rounded: 0..60000 ms across 60 ticks
                    // gives 100000.
                    long majorTick =
                            (long) (100.0d * (
                                    interval.end - interval.start) / width + 0.5);
                    ScaleFactor scale = TimeScale.SECONDS.getFactor();
                    // SECONDS acts as a floor: a result finer than its major tick is raised to
                    // SECONDS.
                    result = (majorTick < scale.getMajorTickMs()) ?
                            scale : new ScaleFactor(majorTick);
                }
            } else {
                // With no room left (width of zero or less) the last entry of ALL_SCALES, 1 Hour,
                // is used.
                result = TimeScale.ALL_SCALES[TimeScale.ALL_SCALES.length - 1].getFactor();
            }
        }
        return result;
    }

    private int computeTicks() {
        if (fixedTicks >= 0) return fixedTicks;
        // An interval ending at 0 gives zero ticks; otherwise the count reaches the end time's
        // tick plus the offset.
        return interval.end == 0 ? 0 : timeToTick(interval.end) + offset;
    }

    public final void setScale(@Nonnull ScaleFactor scale) {
        if (scale.equals(this.scale)) return;
        this.scale = scale;
        updateOrigin();
        update();
    }

    public void setFixedTicks(int ticks) {
        if (fixedTicks == ticks) return;
        fixedTicks = ticks;
        updateOrigin();
        update();
    }

    private void update() {
        // Old values are read before the fields are set, and both fields are set before any
        // listener runs, so each callback sees the new scale and the new tick count together.
        ScaleFactor oldScale = getScale();
        ScaleFactor newScale = computeScale();
        effectiveScale = newScale;
        int oldTicks = getTicks();
        int newTicks = computeTicks();
        ticks = newTicks;
        if (!oldScale.equals(newScale)) notifyScaleChanged();
        if (oldTicks != newTicks) notifyTicksChanged();
    }

    public final @Nonnull TimeInterval getInterval() {
        return interval;
    }
    //endregion

    public final void setInterval(@Nonnull TimeInterval interval) {
        if (this.interval.equals(interval)) return;
        this.interval = interval;
        updateOrigin();
        update();
    }

    public final boolean isInInterval(long time) {
        // Both ends are inclusive.
        return interval.start <= time && time <= interval.end;
    }

    private void notifyScaleChanged() {
        for (int i = 0, n = listeners.size(); i < n; i++) {
            listeners.get(i).onScaleChanged(this);
        }
    }

    private void notifyTicksChanged() {
        for (int i = 0, n = listeners.size(); i < n; i++) {
            listeners.get(i).onTicksChanged(this);
        }
    }

    private void notifyOffsetChanged(int offset, int oldOffset) {
        for (int i = 0, n = listeners.size(); i < n; i++) {
            listeners.get(i).onOffsetChanged(offset, oldOffset);
        }
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        int oldOffset = this.offset;
        if (oldOffset == offset) return;
        this.offset = offset;
        // An offset change can change the tick count, and with fixed ticks the scale too; those
        // callbacks fire before onOffsetChanged.
        update();
        notifyOffsetChanged(offset, oldOffset);
    }

    /**
     * @param time time in milliseconds
     * @return largest multiple of the current scale's major tick that's &lt;= time
     */
    public final long floorToScale(long time) {
        // Negative times fail. Uses the chosen scale, not the effective one: with a 10000 ms unit,
        // 25300 floors to 20000.
        if (time < 0) Asserts.fail();
        long unit = scale.getMajorTickMs();
        return (time / unit) * unit;
    }

    public final long ceilToScale(long time) {
        if (time < 0) Asserts.fail();
        // Returned as is, since adding a step would overflow.
        if (time == Long.MAX_VALUE) return Long.MAX_VALUE;
        long s = floorToScale(time);
        // Exact multiples are kept; otherwise one step of percentToUnits(100), rounded, is added
        // to the floor.
        return s == time
                ? time : s + (long) (scale.percentToUnits(100) + 0.5);
    }

    public final long tickToTime(int tick) {
        ScaleFactor scale = getScale();
        // Rounds the converted tick to the nearest millisecond before adding it to origin.
        return origin + (long) (scale.percentToUnits(tick) + 0.5);
    }

    public final int timeToTick(long time) {
        // The inverse of tickToTime, rounded to the nearest tick through the effective scale.
        return (int) (getScale().toPercent(time - origin) + 0.5);
    }

    @Override
    public String toString() {
        return "TimeModel@" + Integer.toHexString(hashCode()) + "{" +
                "origin=" + getOrigin() + "; " +
                "interval=" + interval +
                "}";
    }
}
