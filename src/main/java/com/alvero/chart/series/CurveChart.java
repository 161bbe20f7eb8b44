/*
 * Plots record series over time in a horizontally scrolled viewport inside a layered Swing pane.
 * Records from the data source are sampled into a cursor whose threshold is a tenth of the current
 * major tick. Each revision of that cursor runs refresh, which rescans the vertical maximum,
 * updates the empty-state message, resyncs the scroll bar and repaints. refreshScales derives the
 * time range and the scale from the source and the scale spec, and mostly runs deferred until the
 * chart is showing. The scroll bar, the viewport and the shared time cursor are kept in step in
 * both directions, with scrollGuard stopping each update from echoing back. Hovering computes
 * dirty rectangles for the marker and builds a tooltip from the annotators.
 */
package com.alvero.chart.series;

import com.alvero.snapshot.RecordListener;
import com.alvero.snapshot.RecordSource;
import com.alvero.ui.Fonts;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.LineSeparator;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.SearchablePanel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.VisibilityListener;
import com.alvero.ui.WheelEvents;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.callout.CalloutPanel;
import com.alvero.n.callout.ContainsMode;
import com.alvero.n.callout.Side;
import com.alvero.deadlock.ChartPainter;
import com.alvero.deadlock.EscapeKeyAction;
import com.alvero.deadlock.GraphUtils;
import com.alvero.obfuscator.timeline.RecordCursor;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.obfuscator.timeline.ScaleFactor;
import com.alvero.obfuscator.timeline.ScaleMode;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeCursor;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.obfuscator.timeline.TimeModelListener;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.obfuscator.timeline.TimeScale;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.obfuscator.timeline.TypeKey;
import com.alvero.ui.chart.series.renderers.RecordRenderer;
import com.alvero.export.ExportName;
import com.alvero.n.menu.OverlayPane;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.Painter;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/*
 * Chart panel that draws curves of records from a data source in a
 * horizontally scrolled canvas.
 */
public class CurveChart<RecordType> extends JLayeredPane {

    /**
     * Sampled view of dataSource that every curve reads from (setCurves hands it to each curve);
     * its count and timestamps drive bounds, hover and tooltip lookups.
     */
    private final RecordCursor<RecordType> timeIndex;
    private final RecordSource<RecordType> dataSource;
    /**
     * Hooks taken from the axis layout: the primary point, the interval and the hovered point that
     * drive repaint, scroll pinning and the tooltip.
     */
    final SelectionModel selection;
    /**
     * Time shown at the viewport's left edge, taken from the axis layout; Long.MAX_VALUE means
     * pinned to the right end (see syncScrollBar and updateViewPosition).
     */
    private final TimeCursor viewPosition;

    /**
     * All curves in their configured order, disabled ones included; rebuildCurves checks the
     * dominating/additive order over this whole list.
     */
    private List<? extends Series<RecordType>> curves = Collections.emptyList();
    /**
     * Parallel to visibleRenderers: entry c in one belongs to entry c in the other, and
     * rebuildCurves always clears and refills both together.
     */
    private final ArrayList<Series<RecordType>> visibleCurves = new ArrayList<>(4);
    private final ArrayList<SeriesShape> visibleRenderers = new ArrayList<>(4);

    private List<? extends Painter<GraphCanvas<RecordType>>> painters = Collections.emptyList();
    private List<? extends RecordRenderer<RecordType>> annotators = Collections.emptyList();

    private final ScrollArea scrollBarPane;
    /**
     * Maps times to pixel ticks along the x axis; the plot width and the scroll range come from
     * its tick count.
     */
    final TimeModel timeScale = new TimeModel();
    final AxisScale config;
    final GraphCanvas<RecordType> plotArea;
    /**
     * Either STATIC, with its own scale factor, or fitted to the viewport width; while active it
     * is replaced by the data source's timeline on each range update.
     */
    TimeScale scaleSpec;
    /**
     * While true, updateTimeRange copies the scale spec from the data source; switching from false
     * to true refreshes at once.
     */
    private boolean active = true;
    private JScrollBar scrollBar;
    private ChangeListener scrollListener;

    final JViewport viewport;
    final AxisPanel plotHost;
    private String title;
    private final SearchablePanel messageLabel;
    /**
     * True when any enabled curve's axis is additive; it switches index lookup and marker bounds
     * to the span between two samples.
     */
    private boolean hasAdditive;

    private ExportName exportName = ExportName.EMPTY;
    private final CurvesObserver curveListener = new CurvesObserver();

    // Raised while CurveChart is adjusting the scroll bar to avoid an endless
    // notification loop
    int scrollGuard;

    final AxisLayout<RecordType> domain;
    private final CalloutPanel<FormPanel2> tooltip;
    /**
     * Re-entry counter for refreshScales, so a listener fired during a refresh cannot start a
     * nested one.
     */
    private int layoutDepth;
    // dataSource.getCount() when the index last refreshed; the index starts at -1 as well.
    private int indexedCount = -1;
    private ActionGroup popupMenu;
    private Supplier<List<? extends Series<RecordType>>> curvesSupplier;
    final DeferredRunnables deferred = new DeferredRunnables(this);
    /**
     * Region of the last hovered point, kept so the next hover can repaint the union of old and
     * new areas.
     */
    private DirtyRegion hover;
    /**
     * Set by the first setCurves; until then refresh installs the supplier's curves once records
     * appear.
     */
    private boolean curvesAssigned;

    /**
     * Builds the cursor, scale and view stack, then wires listeners on the index, selection, view
     * position and time model. The default scale spec is applied after all fields exist, and the
     * chart is registered with the axis layout only at the end.
     */
    public CurveChart(
            RecordSource<RecordType> dataSource,
            AxisLayout<RecordType> axisLayout,
            TimeUnit2 timeUnit) {

        super();

        if (dataSource == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (axisLayout == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (timeUnit == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        this.dataSource = dataSource;
        timeIndex = new RecordCursor<>(dataSource);
        timeIndex.addListener(new IndexListener());
        domain = axisLayout;
        selection = axisLayout.getHooks();
        selection.addListener(new SelectionRepaintListener(this));
        viewPosition = axisLayout.getCursors();
        viewPosition.addListener(new ViewportListener(this));
        timeScale.setOffset(Spacing.toPixels(1.0));
        timeScale.addListener(new RangeListener());

        config = new AxisScale(timeUnit);
        // The axis step starts at the time unit's own factor.
        config.setStep(timeUnit.getFactor());

        plotArea = new GraphCanvas<>(this);

        plotHost = new AxisPanel();
        plotHost.setCenter(plotArea);

        viewport = new JViewport();
        viewport.setView(plotHost);

        // The data source is listened to only while the chart is in a component hierarchy
        SourceListener sourceListener = new SourceListener();
        // Swing fires "ancestor" with a non-null new value when the chart is added to a parent and
        // null when it is removed, so each add is paired with a removal.
        addPropertyChangeListener("ancestor", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getNewValue() != null) {
                    dataSource.addListener(sourceListener);
                } else {
                    dataSource.removeListener(sourceListener);
                }
            }
        });

        scrollBarPane = new ScrollArea(this);
        // The scroll area sits on layer 0 and the message label on layer 1, so the message is
        // drawn above the plot.
        add(scrollBarPane, Integer.valueOf(0));

        messageLabel = new SearchablePanel();
        add(messageLabel, Integer.valueOf(1));

        messageLabel.setFont(Fonts.getItalicFont());

        FormPanel2 form = new FormPanel2();
        form.setFont(LafTheme.TEXT_FIELD.font);
        tooltip = new CalloutPanel<>(form);
        // Padding of one text line height on every side of the tooltip content.
        int hPadding = Spacing.textHeight(form, 1.0);
        tooltip.setPadding(new Insets(hPadding, hPadding, hPadding, hPadding));
        tooltip.setSide(Side.NONE);
        tooltip.setMode(ContainsMode.INTERIOR_AND_EXTERIOR);

        // The helper is not stored in any field.
        new TooltipHelper(this);

        EscapeKeyAction.bind(plotArea, axisLayout.getHooks());

        // scaleSpec is still null here, so the equality check fails and the first scale refresh
        // and layout get queued.
        setScaleSpec(TimeScale.DEFAULT);

        axisLayout.addAxis(this);

        // Enable processing of the shift-wheel gesture
        enableEvents(AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    /**
     * Shift-wheel moves the view by a share of the scale: each notch is ten percent, so a scroll
     * amount of 3 and rotation 1 gives 30 percent, converted to time units. The new time is the
     * viewport's left tick converted to time plus that shift, floored at 0. Other wheel events go
     * to an ancestor so enclosing scroll panes still scroll.
     */
    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        if (WheelEvents.isShiftWheel(e)) {
            int percents = e.getScrollAmount() * e.getWheelRotation() * 10;
            long translation = Assertions.requireValid(Math.round(timeScale.getScale().percentToUnits(percents)));
            long position = timeScale.tickToTime(viewport.getViewPosition().x) + translation;
            position = Math.max(position, 0L);
            // Setting the cursor notifies its listeners, which move the viewport; the viewport is
            // not moved here directly.
            viewPosition.setPosition(position);
            e.consume();
        } else {
            WheelEvents.dispatchToAncestor(e);
        }
    }

    /**
     * Derives the time interval from two source records: the start time of the record at
     * getCount() and of the record at getDepth(), each falling back to 0 when its index is
     * negative.
     */
    private void updateTimeRange() {

        int count = dataSource.getCount();
        long min = count < 0 ? 0L : dataSource.getStartTime(count);
        int depth = dataSource.getDepth();
        long max = depth < 0 ? 0L : dataSource.getStartTime(depth);
        TimeInterval inputRange = new TimeInterval(min, max);

        timeScale.setInterval(inputRange);

        // When inactive, the spec last given to setScaleSpec stays in force.
        if (isActive()) {
            scaleSpec = dataSource.getTimeline();
        }

        // A STATIC spec imposes its own factor; otherwise the tick count follows the viewport
        // width, so the scale is fitted to what is visible.
        if (scaleSpec.getType() == ScaleMode.STATIC) {
            // Fixed scale
            ScaleFactor fixed = scaleSpec.getFactor();
            timeScale.setScale(fixed);
            timeScale.setFixedTicks(-1);
        } else {
            timeScale.setFixedTicks(viewport.getWidth());
        }
    }

    /**
     * The sampling threshold is a tenth of a major tick in milliseconds: a 1000 ms major tick
     * gives 100 ms. Must run after updateTimeRange, because the fitted branch reads the scale and
     * interval set there.
     */
    private void updateIndexStep() {
        if (scaleSpec.getType() == ScaleMode.STATIC) {
            ScaleFactor fixed = scaleSpec.getFactor();
            setIndexThreshold(fixed.getMajorTickMs() / 10L);
        } else {
            // An interval ending at 0 has no usable fitted scale, so the default spec's factor is
            // used.
            ScaleFactor uniform = timeScale.getInterval().end > 0
                    ? timeScale.getScale()
                    : TimeScale.DEFAULT.getFactor();
            setIndexThreshold(uniform.getMajorTickMs() / 10L);
        }
    }

    /**
     * Hands the threshold to the index only when its refresh has work to do: a new threshold over
     * records, a moved first record, or a new record that is sampled. A layout or a deferred
     * refresh with none of these would fail the index's assertion.
     */
    private void setIndexThreshold(long threshold) {
        int count = dataSource.getCount();
        int depth = dataSource.getDepth();
        int sampled = timeIndex.getCount();
        // A changed threshold only counts when the source has a record at depth (depth >= 0).
        boolean rebuild = threshold != timeIndex.getThreshold() && depth >= 0;
        // With threshold 100 and a last sample at 5000, a depth record starting at 5120 gives 120
        // >= 100 and needs a new sample; one at 5050 does not. An empty index always needs one.
        boolean newSample = depth >= 0
                && (sampled == 0 || dataSource.getStartTime(depth) - timeIndex.getTimestamp(sampled - 1) >= threshold);
        if (rebuild || count != indexedCount || newSample) {
            // Remembering the count means a later call with the same count and no other change is
            // skipped.
            indexedCount = count;
            timeIndex.setThreshold(threshold);
        }
    }

    /**
     * Updates the range before the index step, since the step reads the scale and interval the
     * range update sets. A nested call returns at once, and finally restores the counter even when
     * an update throws.
     */
    final void refreshScales() {
        if (layoutDepth > 0) {
            return;
        }
        layoutDepth++;
        try {
            updateTimeRange();
            updateIndexStep();
        } finally {
            layoutDepth--;
        }
    }

    /**
     * Returning true makes revalidate calls from inside the chart stop here instead of climbing to
     * ancestors.
     */
    @Override
    public boolean isValidateRoot() {
        return true;
    }

    @Nonnull
    public final TimeScale getScaleSpec() {
        TimeScale var = scaleSpec;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    /**
     * An equal spec is ignored. Otherwise the scale refresh and updateLayout are queued through
     * deferred, whose pending work TooltipHelper flushes before the chart is shown.
     */
    public final void setScaleSpec(
            @Nonnull TimeScale scaleSpec) {

        if (scaleSpec == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (scaleSpec.equals(this.scaleSpec)) {
            return;
        }

        this.scaleSpec = scaleSpec;
        deferred.runWhenShowingFirst(this::refreshScales);

        deferred.runWhenShowingSecond(this::updateLayout);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Only a false-to-true change triggers a refresh, which pulls the current timeline from the
     * source.
     */
    public void setActive(boolean value) {
        boolean prev = this.active;
        this.active = value;
        if (!prev && value) {
            refreshScales();
        }
    }

    @Nonnull
    public final TimeCursor getViewPosition() {
        TimeCursor position = viewPosition;
        if (position == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return position;
    }

    @Nullable
    public final JScrollBar getScrollBar() {
        return scrollBar;
    }

    /**
     * Unhooks and removes the previous bar first, so a bar never keeps a listener after being
     * replaced; null just removes it. The listener is created once and reused for every bar.
     */
    public final void setScrollBar(
            @Nullable JScrollBar scrollBar) {

        JScrollBar prev = this.scrollBar;
        if (prev != null) {
            if (scrollListener != null) {
                prev.getModel().removeChangeListener(scrollListener);
            }
            scrollBarPane.remove(prev);
        }

        if (scrollBar != null) {
            if (scrollListener == null) {

                // Reads the scroll bar currently attached, as the listener is reused
                scrollListener = new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent evt) {
                        // A positive guard means the change comes from syncScrollBar or
                        // updateViewPosition; reacting would feed it back into the cursor and
                        // loop.
                        if (scrollGuard > 0) {
                            return;
                        }
                        // A user scroll moves the viewport to the bar's pixel value, then converts
                        // that pixel offset into a time on the cursor.
                        viewport.setViewPosition(new Point(CurveChart.this.scrollBar.getValue(), 0));
                        updateViewPosition();
                    }
                };
            }

            scrollBar.getModel().addChangeListener(scrollListener);

            scrollBarPane.add(scrollBar);
        }

        this.scrollBar = scrollBar;
    }

    @Nonnull
    public final RecordSource<RecordType> getDataSource() {
        RecordSource<RecordType> var = dataSource;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    @Nonnull
    public final AxisScale getConfig() {
        AxisScale var = config;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    @Nonnull
    public final TimeModel getTimeScale() {
        TimeModel var = timeScale;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    /**
     * Returns the component held by the plot host.
     */
    @Nullable
    public final JComponent getPlotComponent() {
        return plotHost.getSouth();
    }

    /**
     * Sets the component held by the plot host and gives it the chart's popup menu.
     */
    public final void setPlotComponent(@Nullable JComponent component) {
        // The old component is detached before being replaced.
        detachComponent(getPlotComponent());
        if (component != null) {
            PopupMenus.setPopupMenu(component, popupMenu);
        }
        plotHost.setSouth(component);
    }

    @Nullable
    public final DirtyRegion getHover() {
        return hover;
    }

    /**
     * Requires the chart to be showing. Returns -1 when GraphUtils finds no sample. With additive
     * curves the result moves to the first sample at or after t: for samples at 100, 200, 300 and
     * t = 150, a nearest index of 0 (time 100 < 150) becomes 1. The last sample is returned even
     * when it is earlier than t.
     */
    public final int timeToIndex(
            long t) {

        if (!isShowing()) {
            Asserts.fail();
        }

        SampledRecordSource<RecordType> index = timeIndex;
        int best = GraphUtils.nearestIndex(index, t);
        if (best == -1) {
            return -1;
        }

        if (hasAdditive()) {
            if (index.getTimestamp(best) >= t) {
                return best;
            }
            if (best < index.getCount() - 1) {
                return best + 1;
            }
        }

        return best;
    }

    // Bounds of the marker at the record found for the interval start
    @Nonnull
    public final Rectangle rangeBounds(
            @Nonnull TimeInterval interval) {

        if (interval == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        int anchor = timeToIndex(interval.start);
        int height = getHeight();

        // Additive mode marks the span ending at the anchor: with pixels 40 for anchor-1 and 60
        // for anchor, start = 40 and end = 59, giving x = 39 and width 22, one pixel of margin on
        // each side.
        if (hasAdditive()) {
            if (anchor > 0) {
                int start = plotArea.toPixel(anchor - 1);
                int end = plotArea.toPixel(anchor) - 1;
                Rectangle box = new Rectangle(start - 1, 0, end - start + 1 + 2, height);
                if (box != null) {
                    return box;
                }
            } else {
                Assertions.unreachable();
            }
        }

        // Without additive curves the marker is a one-pixel vertical line at the anchor's pixel.
        int x = plotArea.toPixel(anchor);
        Rectangle box = new Rectangle(x, 0, 1, height);
        if (box != null) {
            return box;
        }

        throw new IllegalStateException("Method must not return null");
    }

    @Nullable
    private DirtyRegion computeHover(
            @Nullable TimePoint term) {

        if (term == null) {
            return null;
        }

        if (!isShowing()) {
            return null;
        }

        DirtyRegion state = new DirtyRegion();

        Rectangle bounds = rangeBounds(term);
        state.area = bounds;
        state.includeArea(bounds);

        int anchor = timeToIndex(term.start);
        state.index = anchor;
        if (anchor >= 0) {
            if (hasAdditive()) {
                if (anchor > 0) {
                    // Reaches one pixel past each end of the span between the previous sample and
                    // the anchor.
                    int start = plotArea.toPixel(anchor - 1) - 1;
                    int end = plotArea.toPixel(anchor) + 1;
                    Rectangle box = new Rectangle(start, 0, end - start + 1, 0);
                    state.includeArea(box);
                } else {
                    Assertions.unreachable();
                }
            } else {
                int x = plotArea.toPixel(anchor);
                // 9 / 2 is integer division giving 4, so for x = 100 the box starts at 95.
                int start = x - 9 / 2 - 1;
                Rectangle box = new Rectangle(start, 0, start + 9 + 2, 0);
                state.includeArea(box);
            }
        }

        return state;
    }

    /**
     * Repaints the union of the previous and new dirty areas, so the old marker is erased in the
     * same pass that draws the new one. hover is replaced before updateTooltip, which reads it.
     */
    void updateHover(
            @Nullable TimePoint term) {

        DirtyRegion state = hover;

        Rectangle prevBounds = state != null ? state.dirtyArea : null;

        DirtyRegion next = computeHover(term);
        Rectangle bounds = ChartPainter.unionOf(prevBounds, next != null ? next.dirtyArea : null);

        hover = next;

        if (bounds != null) {
            plotArea.repaint(bounds);
        }

        updateTooltip();
    }

    /**
     * Returns the component held by the scroll area.
     */
    @Nullable
    public final JComponent getScrollComponent() {
        return scrollBarPane.getContent();
    }

    /**
     * Sets the component held by the scroll area and gives it the chart's popup menu.
     */
    public void setScrollComponent(@Nullable JComponent footer) {
        // Same hand-off as setPlotComponent, applied to the scroll area's component.
        detachComponent(getScrollComponent());
        if (footer != null) {
            PopupMenus.setPopupMenu(footer, popupMenu);
        }
        scrollBarPane.setContent(footer);
    }

    @Nonnull
    public final JViewport getViewport() {
        JViewport var = viewport;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    @Nonnull
    public final GraphCanvas<RecordType> getPlotArea() {
        GraphCanvas<RecordType> var = plotArea;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    @Nonnull
    public List<? extends Painter<GraphCanvas<RecordType>>> getPainters() {
        List<? extends Painter<GraphCanvas<RecordType>>> var = painters;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    /**
     * Repaints so the new painters take effect at once.
     */
    public final void setPainters(
            @Nonnull List<? extends Painter<GraphCanvas<RecordType>>> painters) {

        if (painters == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.painters = painters;

        repaint();
    }

    @Nonnull
    public final List<? extends RecordRenderer<RecordType>> getAnnotators() {
        List<? extends RecordRenderer<RecordType>> list = annotators;
        if (list == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return list;
    }

    /**
     * No repaint here; annotators are read on the next updateTooltip.
     */
    public final void setAnnotators(
            @Nonnull List<? extends RecordRenderer<RecordType>> annotators) {

        if (annotators == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.annotators = annotators;
    }

    private void detachComponent(
            @Nullable JComponent component) {

        if (component != null) {
            ActionGroup attached = PopupMenus.getPopupMenu(component);
            if (attached == popupMenu) {
                PopupMenus.setPopupMenu(component, attached);
            }
        }
    }

    @Nullable
    public ActionGroup getPopupMenu() {
        return popupMenu;
    }

    /**
     * Applies the menu, which may be null, to the plot area and to both hosted components present
     * now; components set later receive it from their setters.
     */
    public void setPopupMenu(
            @Nullable ActionGroup<?> popupMenu) {

        this.popupMenu = popupMenu;

        PopupMenus.setPopupMenu(plotArea, popupMenu);

        JComponent plot = getPlotComponent();
        if (plot != null) {
            PopupMenus.setPopupMenu(plot, popupMenu);
        }

        JComponent footer = getScrollComponent();
        if (footer != null) {
            PopupMenus.setPopupMenu(footer, popupMenu);
        }
    }

    /**
     * Hands out the cursor typed only as a sampled source.
     */
    @Nonnull
    public final SampledRecordSource<RecordType> getTimeIndex() {
        RecordCursor<RecordType> var = timeIndex;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    public SelectionModel getSelection() {
        SelectionModel var = selection;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    /**
     * Converts the time cursor into a pixel offset and pushes it to the bar model and the viewport
     * under the guard, so their change events do not write back. totalTicks is at least the pane
     * width, keeping the maximum offset non-negative. With pane 400 and 1000 ticks, a position at
     * tick 800 is clamped to 600; Long.MAX_VALUE also goes to 600, the right end.
     */
    final void syncScrollBar() {
        scrollGuard++;
        try {
            int paneWidth = viewport.getWidth();

            int totalTicks = Math.max(paneWidth, timeScale.getTicks());

            long position = viewPosition.getPosition();

            int remaining;
            if (position == Long.MAX_VALUE) {
                remaining = totalTicks - paneWidth;
            } else {
                remaining = timeScale.timeToTick(position);
            }

            remaining = Math.min(totalTicks - paneWidth, Math.max(0, remaining));

            JScrollBar bar = getScrollBar();
            if (bar != null) {
                ScrollBarUI ui = bar.getUI();
                if (ui instanceof BasicScrollBarUI) {
                    // Sets BasicScrollBarUI's private useCachedValue flag to false by reflection
                    // before the model is reset; any failure is rethrown unchecked.
                    try {
                        Field field = BasicScrollBarUI.class.getDeclaredField("useCachedValue");
                        field.setAccessible(true);
                        field.setBoolean(ui, false);
                    } catch (Throwable e) {
                        throw new RuntimeException(e);
                    }
                }

                // Value, extent, minimum, maximum and a false adjusting flag; one click in the
                // track pages by a full pane width.
                bar.getModel().setRangeProperties(remaining, paneWidth, 0, totalTicks, false);
                bar.setBlockIncrement(paneWidth);
            }

            viewport.setViewPosition(new Point(remaining, 0));

        } finally {
            scrollGuard--;
        }
    }

    // Converts the current viewport position of the canvas into the view position in time
    final void updateViewPosition() {
        scrollGuard++;
        try {
            int totalWidth = plotArea.getWidth();
            int paneWidth = viewport.getWidth();

            // A zero width means nothing is laid out yet, and the cursor is left unchanged.
            if (totalWidth == 0 || paneWidth == 0) {
                return;
            }

            int viewX = viewport.getViewPosition().x;

            long position;

            // Scrolled to the right end with no primary point and no interval, the cursor is
            // pinned; syncScrollBar then keeps the view at the end as the tick count grows.
            if (viewX >= totalWidth - paneWidth && !selection.hasPrimary() && !selection.hasInterval()) {

                position = Long.MAX_VALUE;
            } else {
                // Ticks left of the origin could map to negative times, so the result is floored
                // at 0.
                position = Math.max(0L, timeScale.tickToTime(viewX));
            }

            viewPosition.setPosition(position);

        } finally {
            scrollGuard--;
        }
    }

    @Nonnull
    public ExportName getExportName() {
        ExportName var = exportName;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    public void setExportName(
            @Nonnull ExportName exportName) {

        if (exportName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.exportName = exportName;
    }

    /**
     * Sets a supplier of curves used when records appear before any curves were set.
     */
    public void setCurvesSupplier(
            @Nullable Supplier<List<? extends Series<RecordType>>> curvesSupplier) {

        this.curvesSupplier = curvesSupplier;
    }

    /**
     * Scrolls so the selection is within the current viewport width, through GraphUtils with the
     * selection, cursor and scale.
     */
    public void updateLayout() {
        GraphUtils.scrollToRange(selection, viewPosition, timeScale, viewport.getWidth());
    }

    public final void setTitle(
            @Nullable String title) {

        // The message is recomputed at once, as the title is also the empty-state text.
        this.title = title;
        updateMessage();
    }

    /**
     * Allows at most one DOMINATING curve and no ADDITIVE curve after it, checked over all curves
     * including disabled ones: [ADDITIVE, DOMINATING] passes, [DOMINATING, ADDITIVE] throws. Then
     * the visible lists are rebuilt with a fresh SeriesShape per enabled curve, the vertical
     * maximum is reset and every sample is rescanned from offset 0.
     */
    final void rebuildCurves() {
        // Check correctness of the curves configuration
        boolean hasDominating = false;
        for (Series<RecordType> curve : curves) {
            ChartMode aggregation = curve.axis.getAggregation();
            if (aggregation == ChartMode.DOMINATING) {
                if (hasDominating) {
                    throw new IllegalArgumentException("Cannot be several dominating curves");
                } else {
                    hasDominating = true;
                }
            } else if (aggregation == ChartMode.ADDITIVE) {
                if (hasDominating) {
                    throw new IllegalArgumentException("Cannot add additive curve after dominating curve");
                }
            }
        }

        // Build arrays of visible curves and renderers
        visibleCurves.clear();
        visibleRenderers.clear();
        boolean hasAdditive = false;
        for (Series<RecordType> curve : curves) {
            if (curve.isEnabled()) {
                visibleCurves.add(curve);
                visibleRenderers.add(new SeriesShape(plotArea));
                hasAdditive |= curve.axis.isAdditive();
            }
        }
        this.hasAdditive = hasAdditive;

        config.resetMax();
        refresh(0);
    }

    @Nonnull
    public final List<? extends Series<RecordType>> getCurves() {
        List<? extends Series<RecordType>> var = curves;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    /**
     * curvesAssigned is set before rebuildCurves calls refresh(0); otherwise refresh would call
     * setCurves again with the supplier's list and recurse. Listeners move from the old list to
     * the new one, and each curve is pointed at the sampled index.
     */
    public final void setCurves(
            @Nonnull List<? extends Series<RecordType>> seriesList) {

        if (seriesList == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        curvesAssigned = true;

        for (Series<RecordType> curve : this.curves) {
            curve.removeListener(curveListener);
        }

        this.curves = seriesList;

        for (Series<RecordType> curve : seriesList) {
            //noinspection unchecked
            curve.setDataSource(timeIndex);
            curve.addListener(curveListener);
        }

        rebuildCurves();
    }

    /**
     * Returns the live list that rebuildCurves clears and refills, not a copy.
     */
    public final List<? extends Series<RecordType>> getVisibleCurves() {
        ArrayList<Series<RecordType>> var = visibleCurves;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    public final List<? extends SeriesShape> getVisibleRenderers() {
        ArrayList<SeriesShape> var = visibleRenderers;
        if (var == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return var;
    }

    /**
     * The label is shown when the index has no samples or when curves exist but none is enabled.
     * Tracing the branches: empty with no enabled curve but some curves present shows "All graphs
     * are hidden"; empty with no curves at all shows the title. A null title clears the text.
     */
    private void updateMessage() {
        int visible = visibleCurves.size();
        boolean empty = timeIndex.getCount() == 0;
        boolean allHidden = visible == 0 && curves.size() > 0;
        String text;
        if (empty && visible > 0) {
            text = title;
        } else if (allHidden) {
            text = "All graphs are hidden";
        } else {
            text = title;
        }
        RichTextBuilder message;
        if (text != null) {
            message = new RichTextBuilder();
            message.addText(text, StyledColor.MUTED);
        } else {
            message = null;
        }

        messageLabel.setRichText(message);
        messageLabel.setVisible(empty || allHidden);
    }

    public final boolean hasAdditive() {
        return hasAdditive;
    }

    /**
     * Takes the largest cumulative value of every visible curve over samples from offset to the
     * end and passes it to extendMax; -1 is passed when no sample is scanned. Samples before
     * offset are not re-read, so offset must cover every changed sample.
     */
    private void updateRendererBounds(
            int offset) {

        long maxY = -1;

        {
            int count = timeIndex.getCount();
            int curveCount = visibleCurves.size();

            if (count > 0) {
                for (int i = offset; i < count; i++) {
                    for (int c = 0; c < curveCount; c++) {
                        maxY = Math.max(maxY, plotArea.cumulativeValue(c, i));
                    }
                }
            }
        }

        config.extendMax(maxY);
    }

    /**
     * Index must be non-negative; true while it is below the tick count.
     */
    boolean hasTimeAt(
            int index) {

        if (index < 0) {
            Asserts.fail();
        }

        return timeScale.getTicks() > index;
    }

    /** The scroll bar is needed when the plot is wider than the given visible width. */
    boolean shouldShowScrollBar(int width) {
        return timeScale.getTicks() > width;
    }

    /** Repaints the plot after the primary point moved away from the given point. */
    void invalidatePlot(@Nullable TimePoint old) {
        // Repaints the union of the old point's bounds and the current primary point's bounds,
        // erasing the old mark and drawing the new one.
        Rectangle bounds = plotArea.boundsOf(old);
        Rectangle now = plotArea.boundsOf(selection.getPrimary());
        Rectangle union = ChartPainter.unionOf(bounds, now);
        if (union != null) {
            plotArea.repaint(union);
        }
    }

    // Updates the chart after the records starting at the given offset changed
    private void refresh(
            int offset) {

        if (timeIndex.getCount() > 0) {
            long start = timeIndex.getTimestamp(0);
            selection.advanceTo(start);

            if (!curvesAssigned) {
                setCurves(curvesSupplier != null
                        ? curvesSupplier.get()
                        : Collections.emptyList());
                return;
            }
        }

        updateRendererBounds(offset);
        updateMessage();
        syncScrollBar();

        repaint();
    }

    @Override
    public void doLayout() {
        super.doLayout();

        Insets insets = getInsets();
        // The scroll area fills everything inside the insets; the message label floats above it.
        scrollBarPane.setBounds(
                insets.left,
                insets.top,
                getWidth() - insets.left - insets.right,
                getHeight() - insets.top - insets.bottom);

        if (messageLabel.isVisible()) {
            Point origin = SwingUtilities.convertPoint(viewport, 0, 0, this);
            Dimension messageSize = messageLabel.getPreferredSize();
            int viewWidth = viewport.getWidth();
            // Centred in the viewport but never left of its edge: at viewport x 10 and width 300,
            // a 120-wide message goes to 100; a 400-wide one gives 10 - 50 = -40, raised to 10,
            // and its width is capped at 300.
            int messageX = Math.max(origin.x + (viewWidth - messageSize.width) / 2, origin.x);
            int messageY = origin.y + (plotArea.getHeight() - messageSize.height) / 2;

            messageLabel.setBounds(
                    messageX,
                    messageY,
                    Math.min(messageSize.width, viewWidth),
                    messageSize.height);
        }
    }

    @Nonnull
    public TimeUnit2 scaleFor(
            @Nonnull Series<?> curve) {

        if (curve == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        TimeUnit2 base = config.getUnit();
        return curve.axis.isAdditive() ? base : base.getBaseUnit();
    }

    /**
     * Hides the tooltip when there is no hover region, the index is negative, nothing is hovered,
     * or the plot has no visible height or is not showing. Otherwise it rebuilds the rows from
     * every annotator and shows the tooltip on the overlay next to the hovered time.
     */
    final void updateTooltip() {
        DirtyRegion region = hover;
        TimePoint term = selection.getHovered();
        if (region == null || region.index < 0 || term == null ||
                plotArea.getVisibleRect().height == 0 || !plotArea.isShowing()) {
            tooltip.removeFromParent();
            return;
        }

        CurveChart<?> cursorChart = term.get(chartKey);
        MouseEvent e = term.get(mouseKey);

        // The pointer may be over another chart; its point is converted into that chart's plot
        // area, and inPlot tells each annotator whether it is this one.
        Point q = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), cursorChart.plotArea);

        long time = timeScale.tickToTime(q.x);
        FormPanel2 content = tooltip.getContent();
        content.clearRows();
        int index = region.index;
        boolean inPlot = this == cursorChart;
        for (RecordRenderer<RecordType> annotator : annotators) {
            LineSeparator sep = null;
            // A separator goes between annotators' groups and is hidden again when the next
            // annotator adds no components.
            if (!content.isEmpty2()) {
                sep = new LineSeparator();
                content.addRow(sep, true);
            }
            int before = content.getComponentCount();
            //noinspection unchecked
            annotator.paintRow(
                    this, index, time, inPlot, content);
            int after = content.getComponentCount();
            if (sep != null && before == after) {
                sep.setVisible(false);
            }
        }

        if (content.isEmpty2()) {
            tooltip.removeFromParent();
            return;
        }

        tooltip.validate();

        // x is the hovered time's tick plus one spacing unit; y sits half the tooltip's preferred
        // height below the pointer.
        double cx = timeScale.timeToTick(time) + Spacing.toPixels(1.0);
        int cy = q.y + tooltip.getPreferredSize().height / 2;

        OverlayPane overlay = OverlayPane.from(this);
        tooltip.showAt(overlay, plotArea, cx, cy);
    }

    /**
     * Keys under which a hovered TimePoint carries the chart the pointer is over and the mouse
     * event; updateTooltip reads both.
     */
    static final TypeKey<CurveChart> chartKey = new TypeKey<>();

    static final TypeKey<MouseEvent> mouseKey = new TypeKey<>();

    static final Dimension emptySize = new Dimension();

    /**
     * Any change to any listened curve rebuilds both visible lists and rescans the whole index.
     */
    private class CurvesObserver implements SeriesListener {

        @Override
        public void onSeriesChanged(
                @Nonnull Series curve) {

            if (curve == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            rebuildCurves();
        }
    }

    /**
     * A revision refreshes from its offset; a wholesale change clears the hovered point, whose
     * index may no longer match any sample.
     */
    private class IndexListener implements com.alvero.obfuscator.timeline.RecordListener {

        @Override
        public void onRevised(
                @Nonnull SampledRecordSource index,
                int offset) {

            if (index == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            refresh(offset);
        }

        @Override
        public void onChanged(
                @Nonnull SampledRecordSource index) {

            if (index == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            selection.setHovered(null);
        }
    }

    /**
     * A new tick count changes the plot width, so the plot host refreshes its children.
     */
    class RangeListener implements TimeModelListener {

        @Override
        public void onTicksChanged(
                @Nonnull TimeModel range) {

            if (range == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            plotHost.refreshChildren();
        }
    }

    /**
     * Attached only while the chart has an ancestor. An attach queues a scale refresh; a detach
     * adopts the source's timeline as the spec when active.
     */
    class SourceListener implements RecordListener {

        @Override
        public void onAttach(
                @Nonnull RecordSource index) {

            if (index == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            deferred.runWhenShowingFirst(CurveChart.this::refreshScales);
        }

        @Override
        public void onDetach(
                @Nonnull RecordSource index) {

            if (index == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            if (isActive()) {
                setScaleSpec(index.getTimeline());
            }
        }
    }

    /**
     * Flushes queued deferred work before the chart is shown, so scales and layout are current. It
     * recomputes the tooltip on show and on hide, and updateTooltip removes it when the plot is
     * not showing.
     */
    class TooltipHelper extends VisibilityListener {
        TooltipHelper(JComponent component) {
            super(component);
        }

        @Override
        protected void onVisible() {
            updateTooltip();
        }

        @Override
        protected void beforeShow() {
            deferred.flushPending();
        }

        @Override
        protected void onHide() {
            updateTooltip();
        }
    }
}
