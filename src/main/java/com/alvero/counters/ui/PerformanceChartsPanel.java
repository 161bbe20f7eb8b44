/*
 * Builds the performance charts view. A four-row grid holds a no-data callout, a delay callout
 * that starts hidden, the chart list's button panel, and a split pane. The split pane puts the
 * chart list beside a vertical split of a scrolling chart column and detail cards. One selection
 * model from the shared axis layout goes to the escape-key binding, the detail cards and a
 * TimeRangeListener, and that listener passes the chosen interval to setRange. setRange stores the
 * interval and refreshes each visible chart header with the sample span that getIndexRange
 * computes. populateCharts fills the chart column once, and layoutSync keeps the widest plot width
 * that ChartsHostPanel passes to the headers.
 */
package com.alvero.counters.ui;

import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.HyperlinkHandler;
import com.alvero.ui.IconCache;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Orientation;
import com.alvero.ui.SplitPane;
import com.alvero.ui.Spacing;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.callout.CalloutPanel;
import com.alvero.n.calltree2.CpuUsagePanel;
import com.alvero.deadlock.EscapeKeyAction;
import com.alvero.deadlock.GraphUtils;
import com.alvero.deadlock.StackTracePanel;
import com.alvero.ui.timeline.DetailCardsPanel;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.ui.laf.ComboPopupBorder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;
import com.alvero.util.CachedSize;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public final class PerformanceChartsPanel extends JPanel
{
  public static final String TITLE = "Performance Charts";
  public static final Icon ICON = IconCache.loadIcon("/counters.png");

  final JComponent noDataPanel;
  final JComponent delayPanel;
  final JPanel chartsHost;
  final ChartListPanel chartList;

  /**
   * -1 in both fields means no interval is selected, and getIndexRange then spans every sample.
   */
  private long rangeStart = -1;
  private long rangeEnd = -1;

  /**
   * ChartsHostPanel resets this in invalidate and reads it in doLayout to set a common width on
   * the chart headers.
   */
  final CachedSize layoutSync = new MaxPreferredWidthTracker(this);

  public PerformanceChartsPanel(SnapshotDatabase snapshot) {
    super(new GridBagLayout());
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    UsageStatistics.tagByOwnClass(this);
    SplitPane rightPanelSplit = new SplitPane(Orientation.LEFT_AND_RIGHT);
    rightPanelSplit.setProportion(0.15);
    SplitPane outerSplitter = new SplitPane(Orientation.TOP_AND_BOTTOM);
    outerSplitter.setProportion(0.64);
    rightPanelSplit.setSecondComponent(outerSplitter);

    AxisLayout<SampleBlock> timeline = new AxisLayout<SampleBlock>();
    // This one model is shared by the escape binding, the detail cards with their stack trace and
    // CPU panels, and the time range listener, so they all see the same selection state.
    SelectionModel model = timeline.getHooks();
    EscapeKeyAction.bind(outerSplitter, model);
    chartList = new ChartListPanel(snapshot, timeline, this);
    rightPanelSplit.setFirstComponent(chartList);

    chartsHost = new ChartsHostPanel(this, new GridBagLayout());
    ContentScrollPane chartsScroll = new ContentScrollPane(chartsHost);
    outerSplitter.setFirstComponent(chartsScroll);

    // no data panel
    HtmlPaneBuilder p = new HtmlPaneBuilder();
    boolean snapshotMode = snapshot.getSnapshotFile() != null;
    p.withHtml(snapshotMode ?
          "This snapshot <b>does not contain</b> " +
          "<a href='help://" + HelpTopics.perfCharts.getTopic() + "'>performance charts</a>. Only the basic telemetry is available. " :
          "This application has been <b>configured to have no</b> " +
          "<a href='help://" + HelpTopics.perfCharts.getTopic() + "'>performance charts</a>. Only the basic telemetry is available. ");
    JTextPane pane = p.build();
    pane.addHyperlinkListener(new HyperlinkHandler());

    CalloutPanel noDataCalloutPanel = new CalloutPanel<JComponent>();
    noDataCalloutPanel.setContent(pane);
    noDataCalloutPanel.setBorder(new ComboPopupBorder(LafTheme.BORDER_COLOR, 0, 0, 1, 0));
    noDataPanel = noDataCalloutPanel;
    // The callouts, the buttons and the split take rows 0 to 3 in that order. Only the split in
    // row 3 has weight in both directions, so it receives all the spare space.
    add(noDataPanel, new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.HORIZONTAL));

    HelpTopic startupOptions = HelpTopics.startupOptions.withAnchor("delay");
    HtmlPaneBuilder delayBuilder = new HtmlPaneBuilder();
    delayBuilder.withHtml("The telemetry thread has not started yet due to the <a href='help://" + startupOptions.toKey() + "'>" +
        "delay</a> startup option. No telemetry is available so far.");
    JTextPane paneA = delayBuilder.build();
    paneA.addHyperlinkListener(new HyperlinkHandler());

    CalloutPanel delayCalloutPanel = new CalloutPanel<JComponent>();
    delayCalloutPanel.setContent(paneA);
    delayCalloutPanel.setBorder(new ComboPopupBorder(LafTheme.BORDER_COLOR, 0, 0, 1, 0));
    delayPanel = delayCalloutPanel;
    add(delayPanel, new LayoutConstraints(0, 1, 1, 1, 0, 0, Anchor.WEST, Fill.HORIZONTAL));
    delayPanel.setVisible(false);

    // button panel
    add(chartList.buttonPanel, new LayoutConstraints(0, 2, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(5, 10, 5, 5)));

    add(rightPanelSplit, new LayoutConstraints(0, 3, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

    DetailCardsPanel detailCards = new DetailCardsPanel(model);
    detailCards.setStackTrace(new StackTracePanel(snapshot, model));
    detailCards.setCpuEstimation(CpuUsagePanel.createForPlotter(snapshot, model));
    outerSplitter.setSecondComponent(detailCards.getCards());

    ContextRegistry.addHint(this, new HelpHint(HelpTopics.perfCharts, "Performance charts"));
    TimeRangeListener timeRangeListener = new TimeRangeListener(this);

    model.addListener(timeRangeListener);
  }

  /**
   * Returns null when no chart is visible.
   */
  public final CurveChart<SampleBlock> getFirstSeries() {
    List<? extends ChartPanel> charts = chartList.getVisibleCharts();
    return (charts.size() > 0) ? charts.get(0).chart : null;
  }

  /**
   * Must run once, while the host is still empty; a second call trips the assertion. Every chart
   * from getCharts, hidden ones included, gets its own grid row, and each row after the first gets
   * a top gap of Spacing.toPixels(1.0).
   */
  public void populateCharts() {
    if (chartsHost.getComponentCount() != 0) {
      Asserts.fail();
    }
    int y = 0;
    List<? extends ChartPanel> charts = chartList.getCharts();
    final int n = charts.size();
    for (int i = 0; i < n; i++) {
      ChartPanel p = charts.get(i);
      int top = (i > 0) ? Spacing.toPixels(1.0) : 0;

      chartsHost.add(p, new LayoutConstraints(0, y, 1, 1, 1, 0, Anchor.CENTER, Fill.BOTH, new Insets(top, 0, 0, 0)));
      p.addMouseListenerRecursive(chartList.mouseListener);
      y++;
    }
    // make grow=0 on all but the last row
    LayoutConstraints constraints = new LayoutConstraints(0, y, 1, 1, 0, 1, Anchor.CENTER, Fill.BOTH);
    // This trailing empty cell has the only vertical weight, so spare height collects below the
    // last chart and the charts are not stretched.
    JPanel extraCell = new JPanel(new GridBagLayout());
    chartsHost.add(extraCell, constraints);
  }

  /**
   * Returns at once for a hidden chart. Otherwise it tries to bring p into view together with the
   * visible chart above and below it; at either end of the list the neighbour index is clamped to
   * p itself.
   */
  public void scrollToChart(ChartPanel p) {
    if (p == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (!p.isVisible()) {
      return;
    }
    List<? extends ChartPanel> charts = chartList.getVisibleCharts();
    int n = charts.size();
    if (charts.size() <= 0) {
      Asserts.fail();
    }
    // If p is not among the visible charts, both indexes stay 0 and the first chart is used as
    // both neighbours.
    int prev = 0;
    int next = 0;
    for (int i = 0; i < n; i++) {
      ChartPanel ci = charts.get(i);
      if (ci == p) {
        prev = Math.max(0, i-1);
        next = Math.min(i+1, n-1);
        break;
      }
    }
    Rectangle viewRect = chartsHost.getVisibleRect();
    Rectangle boundsPrev = charts.get(prev).getBounds();
    Rectangle bounds = p.getBounds();
    Rectangle boundsNext = charts.get(next).getBounds();


    // When p is already fully inside the viewport, the view does not move.
    if (viewRect.contains(bounds)) {
      // do nothing, already visible
    } else {
      // Builds a target rectangle that runs from the top of the previous chart through the next
      // one and keeps the current x and width.
      Rectangle make = new Rectangle(viewRect.x, boundsPrev.y, viewRect.width, boundsPrev.height + bounds.height + boundsNext.height);
      // If the three charts do not fit, p is placed in the middle instead. Example: a 600 px view
      // and a 200 px chart at y 1000 give cutTop = min(200, 1000) = 200, so the view covers 800 to
      // 1400. A chart taller than the view gives cutTop 0, which lines its top up with the view's
      // top.
      if (make.height > viewRect.height) {
        int cutTop = Math.min(Math.max(0, viewRect.height - bounds.height)/2, bounds.y);
        make.y = bounds.y - cutTop;
        make.height = viewRect.height;
      }
      chartsHost.scrollRectToVisible(make);
    }
  }

  /**
   * (-1, -1) clears the range; any other pair must be non-negative with min <= max, or the
   * assertions fail. An unchanged pair returns early, so the headers are not updated again.
   */
  public final void setRange(long minTime, long maxTime) {
    if (minTime != -1 && maxTime != -1) {
      if (minTime < 0) {
        Asserts.fail();
      }
      if (maxTime < 0) {
        Asserts.fail();
      }
      if (minTime > maxTime) {
        Asserts.fail();
      }
    }
    if (rangeStart == minTime && rangeEnd == maxTime) {
      return;
    }
    rangeStart = minTime;
    rangeEnd = maxTime;
    List<? extends ChartPanel> charts = chartList.getVisibleCharts();
    final int n = charts.size();
    for (int i = 0; i < n; i++) {
      ChartPanel p = charts.get(i);
      CurveChart<SampleBlock> series = p.chart;
      // The sample span is worked out separately for each chart from that chart's own time index.
      int[] range = getIndexRange(series.getTimeIndex());
      p.header.update(false, range[0], range[1]);
    }
  }

  /**
   * Returns a half-open index span {from, to}. With no range it returns {0, count}. Otherwise
   * GraphUtils lookups of rangeStart and rangeEnd give start and end; a pair with start >= 0 and
   * start <= end becomes {start, end+1}, so 3 and 5 give {3, 6}. Any other pair gives {-1, -1},
   * meaning no sample falls inside the range.
   */
  public final int[] getIndexRange(SampledRecordSource<SampleBlock> times) {
    if (times == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int n = times.getCount();
    if (n < 0) {
      Asserts.fail();
    }
    if (rangeStart == -1) {
      int[] ints = new int[] {0, n};
      if (ints != null) {
        return ints;
      }
    } else {
      int start = GraphUtils.indexAtOrAfter(times, rangeStart);
      int end = GraphUtils.indexAtOrBefore(times, rangeEnd);
      if (start <= end && start >= 0) {
        int[] ints = new int[2];
        ints[0] = start;
        ints[1] = end+1;
        if (ints != null) {
          return ints;
        }
      } else {
        int[] ints = new int[] {-1, -1};
        if (ints != null) {
          return ints;
        }
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

}
