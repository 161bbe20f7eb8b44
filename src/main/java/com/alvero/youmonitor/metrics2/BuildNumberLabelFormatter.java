/*
 * Turns a ruler tick into a build label: a positive index becomes "#" followed by that index, and
 * any other index gives null. One StringBuilder is reused, cleared on each call.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.deadlock.TimeFormatter;
import org.jetbrains.annotations.Nullable;

class BuildNumberLabelFormatter implements TimeFormatter {
    private final StringBuilder builder;

    @SuppressWarnings("WeakerAccess")
    final TrendChartFactory owner;

    BuildNumberLabelFormatter(final TrendChartFactory owner) {
        this.owner = owner;
        this.builder = new StringBuilder();
    }

    @Nullable
    @Override
    public String format(final long time, final int buildIndex) {
        // Example: buildIndex 5 returns "#5", while 0 returns null and leaves the tick without a
        // label.
        if (buildIndex > 0) {
            StringBuilder builder = this.builder;
            builder.setLength(0);
            builder.append('#').append(buildIndex);
            return builder.toString();
        }
        return null;
    }
}
