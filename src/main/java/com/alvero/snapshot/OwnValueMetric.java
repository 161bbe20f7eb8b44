/*
 * Wraps a ProfileMetric that includes subcalls and derives each frame's own value by subtracting
 * the values of its direct children. This is done for all threads in valueAt and for one thread in
 * valueFor. Unit weight, counting and display format come from the wrapped metric. Title and
 * description are this metric's own, and getKind reports OWN_WEIGHT.
 */
package com.alvero.snapshot;

import com.alvero.ui.ValueFormat;
import org.jetbrains.annotations.NotNull;

/**
 * The own part of a metric whose value at a frame includes its subcalls: the frame's value less
 * the values of its child frames. The root frame 0 is no method: its value is the whole tree's,
 * which the views take as the total that own values are a share of.
 */
public class OwnValueMetric extends ProfileMetric {
    /**
     * Used only to follow child and sibling links in the frame tree.
     */
    private final SnapshotDatabase db;
    /** The metric that includes subcalls; the own value is derived from it. */
    public final ProfileMetric metric;
    private final String title;
    private final String description;

    public OwnValueMetric(@NotNull SnapshotDatabase db, @NotNull ProfileMetric total, @NotNull String title, @NotNull String description) {
        this.db = db;
        this.metric = total;
        this.title = title;
        this.description = description;
    }

    @Override
    public long valueAt(int frame) {
        long value = metric.valueAt(frame);
        if (frame == 0) return value;
        // Only direct children are subtracted, since each child's value already covers its
        // subtree. Example: frame 100 with children 30 and 50 gives 20.
        for (int child = db.getFrameFirstChild(frame); child != -1; child = db.getFrameNextSibling(child))
            value -= metric.valueAt(child);
        return value;
    }

    @Override
    public long valueFor(ProfileThread thread, int frame) {
        long value = metric.valueFor(thread, frame);
        if (frame == 0) return value;
        for (int child = db.getFrameFirstChild(frame); child != -1; child = db.getFrameNextSibling(child))
            value -= metric.valueFor(thread, child);
        return value;
    }

    @NotNull
    @Override
    public String getValue() {
        // getValue returns the title given to the constructor, not a number.
        return title;
    }

    @NotNull
    @Override
    public String getDescription() {
        return description;
    }

    /** Own values are in the unit of the metric they come from. */
    @Override
    public long getUnitWeight() {
        return metric.getUnitWeight();
    }

    @Override
    public ValueKind getKind() {
        return ValueKind.OWN_WEIGHT;
    }

    @Override
    public boolean isCounting() {
        return metric.isCounting();
    }

    @NotNull
    @Override
    public ValueFormat getDisplayMode() {
        return metric.getDisplayMode();
    }
}
