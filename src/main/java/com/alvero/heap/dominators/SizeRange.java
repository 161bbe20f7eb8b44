/*
 * One shallow size bucket. It has an inclusive lower bound and an exclusive upper bound, either of
 * which may be null for an open end. It also has its own object set, created from the panel's
 * snapshot, which ShallowSizeRangeModel fills. getLabel gives plain text for descriptions, and
 * appendLabel writes the same label in styled pieces to a renderer.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.StyledColor;
import com.alvero.deadlock.Formats;
import com.alvero.util.Asserts;

import javax.annotation.Nonnull;

final class SizeRange {
    final Integer minSize;
    final Integer maxSize;

    final SnapshotObject objects;

    final ObjectDistributionPanel panel;

    public SizeRange(ObjectDistributionPanel panel, Integer minSize, Integer maxSize) {
        this.panel = panel;
        // At least one bound is required. Both null would describe no range.
        if (minSize == null && maxSize == null) Asserts.fail();
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.objects = panel.snapshot.newObjectSet();
    }

    public long getMinSize() {
        // An open lower bound counts as 0. This puts the lowest range first when
        // SizeRangeComparator sorts in ascending order.
        return minSize == null ? 0 : minSize;
    }

    @Nonnull
    public String getLabel() {
        StringBuilder res = new StringBuilder();
        // With only an upper bound, the label is "< " plus the formatted maximum. With only a
        // lower bound, it is "≥ " plus the formatted minimum.
        if (minSize == null || maxSize == null) {
            if (minSize == null) {
                if (maxSize == null) {
                    Asserts.fail();
                }

                res.append("< ");
                res.append(Formats.formatBytes(maxSize));
            } else {
                res.append("\u2265 ");
                res.append(Formats.formatBytes(minSize));
            }
        } else {
            // With both bounds, the label is min, an em dash, max and "(excl.)", marking the upper
            // bound as exclusive. This matches placement by minimum size alone.
            res.append(Formats.formatBytes(minSize));
            res.append(" \u2014 ");
            res.append(Formats.formatBytes(maxSize));
            res.append(" (excl.)");
        }

        String str = res.toString();
        return str;
    }

    public void appendLabel(@Nonnull SizeRangeRenderer renderer) {
        if (minSize == null || maxSize == null) {
            if (minSize == null) {
                if (maxSize == null) {
                    Asserts.fail();
                }

                renderer.setTitle("< ");
                renderer.setTitle(Formats.formatBytes(maxSize));
            } else {
                renderer.setTitle("\u2265 ");
                renderer.setTitle(Formats.formatBytes(minSize));
            }
        } else {
            renderer.setTitle(Formats.formatBytes(minSize));
            renderer.setTitle(" \u2014 ");
            renderer.setTitle(Formats.formatBytes(maxSize));
            // Same text as getLabel, but the exclusive marker is drawn in gray.
            renderer.setAction(" (excl.)", StyledColor.GRAY);
        }
    }
}
