/*
 * Chart series whose value at a position is the bound trend's function, evaluated on the status of
 * the build at the matching record index and converted to long.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.Series;
import com.alvero.util.Asserts;
import com.alvero.youmonitor.log.Build;

import java.awt.Color;

class TrendSeries extends Series<Build> {
    final TrendChartFactory owner;

    final Trend trend;

    TrendSeries(final TrendChartFactory owner, final SeriesStyle style, final Color color, final String footer, final Trend trend) {
        super(style, color, footer);
        this.owner = owner;
        this.trend = trend;
    }

    @Override
    public long valueAt(final int index) {
        // Maps the series position to an index in the owner's model; a negative result is treated
        // as an assertion failure.
        int recordIndex = dataSource.getRecordIndex(index);
        if (recordIndex < 0) {
            Asserts.fail();
        }
        Build build = owner.context.getItem(recordIndex);
        return build.getStatus().getTrend(trend.getFunction()).longValue();
    }
}
