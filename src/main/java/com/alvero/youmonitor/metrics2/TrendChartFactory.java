/*
 * Builds curve charts of build trends over a timeline model. One ChartBuilder is created in the
 * constructor with duration-ms time mode, no toolbar, the given axis state and a start-time
 * tooltip extension. Each build() call reconfigures that builder for the current trend and makes a
 * chart with one curve, or one curve per child for a TrendGroup. setTrend must come before
 * build(), and setMapper and setTooltipsDisabled take effect only on later builds, because
 * configure reads them each time. Menu actions, series and ruler formatters keep this factory as
 * owner, and they reach the model and mapper through it.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.ui.Spacing;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;
import com.alvero.deadlock.TimeRuler;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.ChartBuilder;
import com.alvero.chart.series.ComponentFactory;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.Series;
import com.alvero.ui.chart.series.renderers.RecordRenderer;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;
import com.alvero.youmonitor.dashboard.DashboardPanel2;
import com.alvero.youmonitor.dashboard.TimelineModel;
import com.alvero.youmonitor.log.Build;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class TrendChartFactory {
    final TimelineModel context;
    /**
     * Receives the build chosen from a chart's menu; if it is null when configure runs, charts get
     * an empty menu.
     */
    Function<Build, DashboardPanel2> mapper;
    private final ChartBuilder<Build> builder;
    private Trend trend;
    /**
     * When true, configure installs a null painter instead of the ruler footer, and build() sets
     * the tick count to three.
     */
    private boolean tooltipsDisabled;

    public TrendChartFactory(final @NotNull TimelineModel context, final @NotNull AxisLayout<Build> axis) {
        this.tooltipsDisabled = false;
        this.context = context;
        this.builder = createBuilder(context, axis);
    }

    @NotNull
    public final CurveChart<Build> build() {
        // A trend is required; build() dereferences it right after this check.
        if (trend == null) {
            Asserts.fail();
        }

        // A TrendGroup yields one curve per child, and any other trend yields a single curve.
        CurveChart<Build> chart = trend instanceof TrendGroup
                ? buildGroup((TrendGroup) trend)
                : buildSingle(trend);
        if (tooltipsDisabled) {
            chart.getConfig().setTickCount(3);
        }
        return chart;
    }

    public final void setMapper(final @NotNull Function<Build, DashboardPanel2> mapper) {
        this.mapper = mapper;
    }

    @NotNull
    public final TrendChartFactory setTrend(final @NotNull Trend trend) {
        this.trend = trend;
        return this;
    }

    public final void setTooltipsDisabled(final boolean disabled) {
        this.tooltipsDisabled = disabled;
    }

    @NotNull
    private CurveChart<Build> buildSingle(final @NotNull Trend trend) {
        configure();
        CurveChart<Build> chart = builder.build();
        chart.setCurves(Collections.singletonList(createSeries(trend)));
        // Width is a fixed 200 pixels; height is 3.3 spacing units converted to pixels.
        chart.setPreferredSize(new Dimension(200, Spacing.toPixels(3.3)));
        return chart;
    }

    @NotNull
    private CurveChart<Build> buildGroup(final @NotNull TrendGroup group) {
        configure();
        CurveChart<Build> chart = builder.build();
        // Curves are added in the group's child order, so that order sets the curve order.
        ArrayList<? extends Trend> children = group.getChildren();
        ArrayList<Series<Build>> curves = new ArrayList<>(children.size());
        for (Trend child : children) {
            curves.add(createSeries(child));
        }
        chart.setCurves(curves);
        chart.setPreferredSize(new Dimension(200, Spacing.toPixels(3.3)));
        return chart;
    }

    /**
     * Invoked before the renders initialization.
     */
    private void configure() {
        if (trend == null) {
            Asserts.fail();
        }

        if (mapper != null) {
            // Each chart gets a new action group holding an OpenBuildAction bound to that chart,
            // so hover and selection are read from the right chart.
            builder.setMenuFactory(chart -> {
                ActionGroup<UiContext> group = new ActionGroup<>();
                group.addAction(new OpenBuildAction(this, chart));
                return group;
            });
        } else {
            builder.setMenuFactory(chart -> new ActionGroup<>());
        }

        if (tooltipsDisabled) {
            builder.addPainter(null);
        } else {
            // The footer ruler follows the chart's selection range and labels ticks through
            // BuildNumberLabelFormatter.
            builder.setFooterFactory(chart -> {
                TimeRuler timeRuler = new TimeRuler(chart.getTimeScale());
                timeRuler.setRange(chart.getSelection());
                timeRuler.setFormatter(new BuildNumberLabelFormatter(this));
                return timeRuler;
            });
        }

        // Replaces the DURATION_MS mode set in createBuilder with the current trend's own unit,
        // before every build.
        builder.setTimeMode(trend.getUnit());
    }

    @NotNull
    private ChartBuilder<Build> createBuilder(final @NotNull TimelineModel context, final @NotNull AxisLayout<Build> state) {
        ChartBuilder<Build> builder = ChartBuilder.forRecords(context)
                .setTimeMode(TimeUnit2.DURATION_MS)
                .setWithToolbar(false)
                .setState(state);

        List<ComponentFactory<RecordRenderer<Build>, Build>> extensions = new ArrayList<>();
        // The extension ignores its chart argument and makes a new StartTimeTooltip each time it
        // is called.
        extensions.add(chart -> new StartTimeTooltip(this));
        builder.setExtensions(extensions);
        return builder;
    }

    @NotNull
    private Series<Build> createSeries(final @NotNull Trend trend) {
        Color color = trend.getColor();
        // A trend without a color falls back to the theme's default color.
        if (color == null) {
            color = LafTheme.DEFAULT;
        }

        Series<Build> series = new TrendSeries(this, SeriesStyle.ABSOLUTE_LINE, color, trend.getFooter(), trend);
        // Every trend curve is drawn three units wide, whether single or grouped.
        series.setWidth(3.0F);
        return series;
    }
}
