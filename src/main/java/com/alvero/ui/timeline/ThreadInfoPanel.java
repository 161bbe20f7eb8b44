/*
 * Header row for one thread track: a name label followed by column cells, laid out by hand because
 * the panel has no layout manager. The constructor builds a CPU usage chart and six labels, adds
 * them as children, and fills the labels once. refresh repeats that fill from the track and
 * snapshot data. doLayout gives the name whatever width the columns leave, places the component
 * each column supplies inside its cell, and records each cell rectangle in cellBounds.
 * paintComponent reads those rectangles to draw separators. The start and end labels become
 * clickable when a time can be found, and a click moves the shared time model's offset.
 */
package com.alvero.ui.timeline;

import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.CellKind;
import com.alvero.ui.Fonts;
import com.alvero.ui.Icons;
import com.alvero.ui.StyledColor;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.laf.LafTheme;
import com.alvero.deadlock.Formats;
import com.alvero.deadlock.GraphUtils;
import com.alvero.deadlock.TimeScale;
import com.alvero.chart.series.ChartBuilder;
import com.alvero.chart.series.ComponentFactory;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.GraphCanvas;
import com.alvero.chart.painters.GraphPainter;
import com.alvero.chart.painters.SamplePointPainter;
import com.alvero.ui.chart.series.renderers.RecordRenderer;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.telemetry.cpu.CpuUsageGraph;
import com.alvero.telemetry.cpu.CpuUsageLabelPainter;
import com.alvero.util.UnexpectedValueException;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Painter;
import javax.swing.border.Border;

final class ThreadInfoPanel
    extends JPanel
{
    private static final int GAP = 7;
    /**
     * Measured in spacing units. doLayout subtracts it from both edges and starts the name cell
     * after it.
     */
    private static final int BORDER = 1;
    private static final int PADDING = 1;

    private final ThreadStateTrack track;

    private final TrackLayout context;
    private final ColumnSet columns;
    /**
     * One rectangle per column, in the order of columns.getColumns(). The length is fixed here,
     * while doLayout indexes it by the current column array, so the column count must not grow
     * after construction.
     */
    private final Rectangle[] cellBounds;

    private final RichLabel nameLabel = new RichLabel(CellKind.COMPONENT);
    private final RichLabel groupLabel = new RichLabel(CellKind.RENDERER);
    private final JComponent timelineView;
    private final RichLabel cpuLabel = new RichLabel(CellKind.RENDERER);
    private final RichLabel startLabel = new RichLabel(CellKind.COMPONENT);
    private final RichLabel endLabel = new RichLabel(CellKind.COMPONENT);
    private final RichLabel eventsLabel = new RichLabel(CellKind.RENDERER);

    public ThreadInfoPanel(TrackLayout context, ThreadStateTrack track, ColumnSet columns)
    {
      // A null layout manager, so doLayout sets every child's bounds.
      super(null);

      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      if (track == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }

      if (columns == null) {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      }

      this.context = context;
      this.track = track;
      this.columns = columns;

      final int length = columns.getColumns().length;
      cellBounds = new Rectangle[length];
      for (int i = length - 1; i >= 0; i--) {
        cellBounds[i] = new Rectangle();
      }

      // The chart reads context.clock and context.trackIndex, so it is built after those fields
      // are set and before the add calls.
      timelineView = createCpuChart();

      setOpaque(false);

      final Font font = Fonts.getItalicFont();
      nameLabel.setFont(font);
      groupLabel.setFont(font);
      cpuLabel.setFont(font);
      startLabel.setFont(font);
      endLabel.setFont(font);
      eventsLabel.setFont(font);

      add(nameLabel);
      add(groupLabel);
      add(timelineView);
      add(cpuLabel);
      add(startLabel);
      add(endLabel);
      add(eventsLabel);

      SwingUtils.enableEventsReflectively(this, AWTEvent.MOUSE_EVENT_MASK);

      updateLabels();
    }

    /**
     * The getters below hand out components created at construction as plain JComponents. Their
     * null checks turn an impossible null into an IllegalStateException.
     */
    public final JComponent getGroupLabel()
    {
      final RichLabel groupLabel = this.groupLabel;
      if (groupLabel == null) {
        throw new IllegalStateException("Method must not return null");
      }

      return groupLabel;
    }

    public final JComponent getTimelineView()
    {
      final JComponent timeline = timelineView;
      if (timeline == null) {
        throw new IllegalStateException("Method must not return null");
      }

      return timeline;
    }

    public final JComponent getCpuLabel()
    {
      final RichLabel cpuLabel = this.cpuLabel;
      if (cpuLabel == null) {
        throw new IllegalStateException("Method must not return null");
      }

      return cpuLabel;
    }

    public final JComponent getStartLabel()
    {
      final RichLabel startLabel = this.startLabel;
      if (startLabel == null) {
        throw new IllegalStateException("Method must not return null");
      }

      return startLabel;
    }

    public final JComponent getEndLabel()
    {
      final RichLabel endLabel = this.endLabel;
      if (endLabel == null) {
        throw new IllegalStateException("Method must not return null");
      }

      return endLabel;
    }

    public final JComponent getEventsLabel()
    {
      final RichLabel eventsLabel = this.eventsLabel;
      if (eventsLabel == null) {
        throw new IllegalStateException("Method must not return null");
      }

      return eventsLabel;
    }

    @Override
    public Dimension getMinimumSize()
    {
      // Minimum equals preferred, so a layout that honors minimum sizes cannot squeeze the row
      // below the label height plus padding.
      return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize()
    {
      final Dimension size = nameLabel.getPreferredSize();
      // Width 0 leaves the width to the parent. The height is the name label's preferred height
      // plus half a spacing unit above and below; for example, a 16 px label with half a unit at 4
      // px gives 24.
      return new Dimension(0, Spacing.toPixels(0.5) + size.height + Spacing.toPixels(0.5));
    }

    /**
     * Sums getMinWidth, getWidth and getMaxWidth for every column, hidden ones included. These are
     * the same three terms doLayout adds per cell; for example, columns of 4+60+4 and 4+80+4 give
     * 156.
     */
    private int totalWidth(Column[] columns)
    {
      if (columns == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      int sum = 0;

      for (int i = columns.length - 1; i >= 0; i--) {
        final Column column = columns[i];
        sum += column.getMinWidth() + column.getWidth() + column.getMaxWidth();
      }

      return sum;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);

      g.setColor(LafTheme.separatorColor);
      // Bottom separator on the last pixel row across the full width.
      final int top = getHeight() - 1;
      g.drawLine(0, top, getWidth() - 1, top);

      // This equals the x that doLayout gave the first column cell. Laid-out cells all pass the
      // test below, while unlaid rectangles at x 0 stop the loop.
      final int leftBorder = nameLabel.getX() + nameLabel.getWidth() + Column.DEFAULT_WIDTH;

      final Column[] columns = this.columns.getColumns();
      // Walks right to left and draws each visible cell's line at its left edge, so the first
      // cell's line divides it from the name.
      for (int i = cellBounds.length - 1; i >= 0; i--) {
        final Rectangle cellBound = cellBounds[i];
        if (cellBound.x < leftBorder) {
          break;
        }

        // A hidden column keeps its cell width but gets no line.
        if (!columns[i].isVisible()) {
          continue;
        }
        g.drawLine(cellBound.x, 0, cellBound.x, top);
      }
    }

    @Override
    public void doLayout()
    {
      final Column[] columns = this.columns.getColumns();

      int freeWidth = getWidth() - Spacing.toPixels(BORDER) - Spacing.toPixels(BORDER);
      final int height = getHeight();

      final int columnsWidth = totalWidth(columns);
      final Dimension size = nameLabel.getPreferredSize();

      // The name cell takes what the columns and one gap leave, with a floor of 10 spacing units
      // and a ceiling of freeWidth. For example, width 800 with 8 px borders, a gap of 10 and
      // columns of 400 gives 800-16-10-400=374. On a narrow panel the floor wins and the columns
      // run past the right edge.
      int nameCellWidth = freeWidth - Column.DEFAULT_WIDTH - columnsWidth;
      nameCellWidth = Math.max(nameCellWidth, Spacing.toPixels(10.0));
      nameCellWidth = Math.min(nameCellWidth, freeWidth);

      int cellX = Spacing.toPixels(BORDER);

      // Vertically centered at the label's preferred height.
      nameLabel.setBounds(cellX, (height - size.height) / 2, nameCellWidth, size.height);
      cellX += nameCellWidth + Column.DEFAULT_WIDTH;

      for (int i = 0, columnsLength = columns.length; i < columnsLength; i++) {
        final Column column = columns[i];

        // The column supplies its component on every layout pass, and that component's preferred
        // width decides where it sits in the cell.
        final JComponent component = column.createComponent(this);
        final int componentWidth = component.getPreferredSize().width;

        final int columnWidth =
            column.getWidth() + column.getMinWidth() + column.getMaxWidth();

        int componentX;
        // LEFT places the component getMinWidth in from the cell's left edge. RIGHT ends it
        // getMaxWidth before the cell's right edge. For example, a cell at x 400 with widths
        // 4/60/4 and a 40 px component gives LEFT 404 and RIGHT 400+68-40-4=424. Any other
        // alignment throws.
        switch (column.getAlignment()) {
        case LEFT:
          componentX = cellX + column.getMinWidth();
          break;

        case RIGHT:
          componentX = cellX + columnWidth - componentWidth - column.getMaxWidth();
          break;

        default:
          throw new UnexpectedValueException(column.getAlignment());
        }

        // The component always spans the full row height; only x and width vary.
        component.setBounds(componentX, 0, componentWidth, height);

        // The cell rectangle includes both margins, and its x is where paintComponent draws the
        // separator.
        cellBounds[i].setBounds(cellX, 0, columnWidth, height);

        cellX += columnWidth;
      }
    }

    private JComponent createCpuChart()
    {
      final SnapshotDatabase db = this.context.clock;

      final List<ComponentFactory<RecordRenderer<SampleBlock>, SampleBlock>> extensions = new ArrayList<>();

      // The extension adds CpuUsageLabelPainter for this snapshot and ignores the factory
      // argument.
      extensions.add(ignored -> new CpuUsageLabelPainter(db));

      // Builds a bare inline chart with time in percents and no footer, scroll bar, title,
      // toolbar, menu or mouse focus.
      final CurveChart chart = ChartBuilder.forSession(db)
          .setTimeMode(TimeUnit2.PERCENTS)
          .setFooterFactory(null)
          .addPainter(null)
          .setWithScrollBar(false)
          .setFitToWidth(false)
          .setTitle((String) null)
          .setPainters(PAINTERS)
          .setExtensions(extensions)
          .setWithToolbar(false)
          .setMenuFactory(null)
          .setWithMouseFocus(false)
          .build();

      // Transparent viewport and plot area let the row background behind this non-opaque panel
      // show through.
      chart.getViewport().setOpaque(false);
      chart.getPlotArea().setOpaque(false);

      // Fits the whole time range into the chart width, starting at offset 0.
      chart.setScaleSpec(com.alvero.obfuscator.timeline.TimeScale.FIT_TO_WIDTH);

      chart.getTimeScale().setOffset(0);

      final List curves = new ArrayList<>(1);
      // A single curve: CPU usage for this track, picked by trackIndex.
      curves.add(new CpuUsageGraph(db, this.context.trackIndex));

      chart.setCurves(curves);
      // Seven spacing units wide. The height of 0 does not matter because doLayout gives every
      // column component the full row height.
      chart.setPreferredSize(new Dimension(Spacing.toPixels(7.0), 0));

      // Half a spacing unit of empty space under the chart.
      final Border border = BorderFactory.createEmptyBorder(0, 0, Spacing.toPixels(0.5), 0);
      chart.setBorder(border);

      if (chart == null) {
        throw new IllegalStateException("Method must not return null");
      }

      return chart;
    }

    /**
     * The same static list is passed to every chart this class builds.
     */
    private static final List<? extends Painter<GraphCanvas<SampleBlock>>> PAINTERS;

    static
    {
      List<Painter<GraphCanvas<SampleBlock>>> list = new ArrayList<>(2);
      list.add(new GraphPainter());
      list.add(new SamplePointPainter());
      PAINTERS = list;
    }

    /**
     * Shifts the shared time model so blockStartTime lands one 100-percent span after the left
     * edge. It subtracts that span, clamps at 0, converts to a tick and sets it as the offset. For
     * example, a start of 5000 with 100 percent at 1200 units gives 3800, and a start of 500
     * clamps to 0.
     */
    public void scrollToStart(long blockStartTime)
    {
      final ThreadStatesModel model = this.context.model;

      final long time = blockStartTime - (long) model.timeModel.getScale().percentToUnits(100);

      final long millis = Math.max(0, time);
      model.timeModel.setOffset(model.timeModel.timeToTick(millis));
    }

    private void scrollToEnd(long blockEndTime)
    {
      final ThreadStatesModel session = this.track.session;

      // Adds the span of (100 - panel width) percents to the end time, then clamps and sets the
      // offset as scrollToStart does. For example, a 300 px panel gives -200 percents, so if that
      // is -2400 units, an end of 9000 gives 6600.
      final long time = blockEndTime + (long) session.timeModel.getScale().percentToUnits(100 - getWidth());

      final long millis = Math.max(0, time);
      session.timeModel.setOffset(session.timeModel.timeToTick(millis));
    }

    public final void refresh()
    {
      updateLabels();
    }

    /**
     * Rebuilds the name, group, CPU, start, end and event labels. Each label is cleared with
     * clearTotal, appended to, and closed with finish.
     */
    private void updateLabels()
    {
      final SnapshotDatabase db = this.context.clock;
      final ProfileThread thread = this.track.thread;

      nameLabel.clearTotal();
      // An id of 0 means no thread data: only a grayed note appears, with no icon, tooltip or
      // highlight.
      if (thread.id != 0) {
        nameLabel.addIcon(thread.daemon ? Icons.daemonThreadIcon : Icons.threadIcon);

        nameLabel.setTooltip(thread.daemon ? "Daemon thread" : "Thread");
        nameLabel.addGap(Spacing.spaceWidth);

        nameLabel.append(thread.getName());

        final LiveStateFilter filter = this.track.session.getStateFilter();
        // Highlights the parts of the name matched by the session's state filter; with no filter,
        // a null matcher is passed.
        final Matcher matcher = filter != null ? filter.getMatcher() : null;
        nameLabel.highlight(matcher);
      } else {
        nameLabel.appendStyled("Thread is not available", StyledColor.grayed);
      }
      nameLabel.finish();

      groupLabel.clearTotal();
      groupLabel.append("Group: ");
      final String groupName = thread.getGroupName();
      // An empty group name is shown as n/a.
      groupLabel.append(groupName.isEmpty() ? "n/a" : groupName);
      groupLabel.finish();

      cpuLabel.clearTotal();
      cpuLabel.append("CPU time: ");
      // lastTimestamp of the track is formatted as nanoseconds.
      cpuLabel.append(Formats.formatNanos(this.track.lastTimestamp()));
      cpuLabel.finish();

      // getCpuTimeMs is read as the start time: 0 shows unknown, -1 shows n/a, and any other value
      // is formatted in seconds.
      final long startTime = thread.getCpuTimeMs();

      startLabel.clearTotal();

      String startText;
      if (startTime == 0) {
        startText = "unknown";
      } else if (startTime == -1) {
        startText = "n/a";
      } else {
        startText = GraphUtils.formatTime(db, startTime, TimeScale.SECONDS);
      }

      // Scroll target: a positive start time is used as is. Otherwise the telemetry time of the
      // first sample's start event is used, or 0 when there are no samples. For example, a start
      // of -1 with that event at 3100 gives 3100.
      final long scrollStart;
      if (startTime > 0) {
        scrollStart = startTime;
      } else {
        if (this.track.sampleCount() > 0) {
          final int firstEvent = this.track.sampleAt(0).getStartEvent();
          scrollStart = db.telemetry.get(firstEvent).getTime();
        } else {
          scrollStart = 0;
        }
      }

      // Only a positive target makes the caption a link with a click action. The text after it
      // still reads unknown or n/a when the target came from samples.
      final boolean started = scrollStart > 0;

      startLabel.appendStyled("Started: ", started ? StyledColor.link : StyledColor.plain);
      if (started) {
        startLabel.setTooltip("Scroll to thread start");
        startLabel.addClickAction(() -> scrollToStart(scrollStart));
      }
      startLabel.append(startText);
      startLabel.finish();

      endLabel.clearTotal();

      // getWallTimeMs is read as the end time: 0 shows not finished, -1 shows n/a, and any other
      // value is formatted in seconds.
      final long endTime = thread.getWallTimeMs();

      String endText;
      if (endTime == 0) {
        endText = "not finished";
      } else if (endTime == -1) {
        endText = "n/a";
      } else {
        endText = GraphUtils.formatTime(db, endTime, TimeScale.SECONDS);
      }

      // Same fallback as the start, but using the last sample's end event.
      final long scrollEnd;
      if (endTime > 0) {
        scrollEnd = endTime;
      } else {
        final int count = this.track.sampleCount();
        if (count > 0) {
          final int lastEvent = this.track.sampleAt(count - 1).getEndEvent();
          scrollEnd = db.telemetry.get(lastEvent).getTime();
        } else {
          scrollEnd = 0;
        }
      }

      final boolean finished = scrollEnd > 0;

      endLabel.appendStyled("Finished: ", finished ? StyledColor.link : StyledColor.plain);
      if (finished) {
        endLabel.setTooltip("Scroll to thread end");
        endLabel.addClickAction(() -> scrollToEnd(scrollEnd));
      }
      endLabel.append(endText);
      endLabel.finish();

      eventsLabel.clearTotal();
      eventsLabel.append("Events: ");
      // The event count comes from the layout context, not from the thread.
      final int total = this.context.getEventCount();
      eventsLabel.append(Formats.formatValue(total));
      eventsLabel.finish();
    }
}
