/*
 * Builds a CPU or memory line chart from the build log's host timelines and connects its popup
 * menu back to this builder's listeners. With a selected node, it plots that process's own counter
 * when one exists, plus a required dashed line for its whole host, and then marks the node's
 * start. Without a selected node, it plots one line per host that has the counter. The setters and
 * colours take effect only for createTimeline calls made after them. The two listeners, however,
 * are read only when a menu action fires.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.Spacing;
import com.alvero.ui.SwitchableColor;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.deadlock.GraphUtils;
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
import com.alvero.util.UnexpectedValueException;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.internal.HostInfo;
import com.alvero.youmonitor.internal.ProcessDetails;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics.Counter;
import com.alvero.youmonitor.metrics.Sample;
import com.alvero.youmonitor.metrics.Timeline;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A builder helping to create the timeline panel.<p/>
 * Can draw:
 * <li>the timeline of the selected process together with all build processes on its host
 * <li>the timelines of all build processes of every host
 */
public final class TimelineBuilder
{
  private final Build model;
  /**
   * Passed to every chart through setState, so all charts built by this builder use the same axis
   * state object.
   */
  private final AxisLayout<Sample> dataSource;
  
  /**
   * Null until setSelectedNode is called. It chooses between the single-host and all-hosts
   * branches of createTimeline, and the setter rejects null, so it cannot be cleared again.
   */
  private Event selectedNode;
  private boolean expanded = true;
  private boolean showHeader = true;
  /**
   * Package-visible so the two selector actions can read them when they run. A null listener means
   * the event is still found but nothing is notified.
   */
  Consumer<Event> timelineListener;
  Consumer<Event> eventsListener;
  private final SwitchableColor selectedColor = LafTheme.D;
  private SwitchableColor buildColor = LafTheme.E;

  
  
  public TimelineBuilder(Build log, AxisLayout<Sample> dataSource)
  {
    if (log == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (dataSource == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    model = log;
    this.dataSource = dataSource;
  }
  
  
  /**
   * If set, the timeline is created for this process and for all build processes on its host.
   */
  public void setSelectedNode(Event node)
  {
    if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.selectedNode = node;
  }


  public void setExpanded(boolean expanded)
  {
    this.expanded = expanded;
  }


  public void setShowHeader(boolean showHeader)
  {
    this.showHeader = showHeader;
  }


  public void setTimelineListener(Consumer<Event> listener)
  {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.timelineListener = listener;
  }


  public void setEventsListener(Consumer<Event> listener)
  {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.eventsListener = listener;
  }


  public void setBuildColor(SwitchableColor buildColor)
  {
    if (buildColor == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.buildColor = buildColor;
  }


  /**
   * Returns null if the selected process has no ProcessDetails, if its host has no timeline, or if
   * that timeline lacks metricName. In the all-hosts case, it returns null if no host has the
   * counter. A counter that is neither CPU nor memory throws UnexpectedValueException after the
   * series are built.
   */
  public CurveChart createTimeline(String metricName) 
  {
    if (metricName == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    Timeline timeline = null;
    Counter metric = null;
    int timeIndex = -1;
    
    ArrayList<Series<Sample>> series = new ArrayList<Series<Sample>>();
    
    Build log = model;
    if (selectedNode != null)
    {
      ProcessDetails processInfo = log.findArtifact(selectedNode.getKey());
      if (processInfo == null) return null;

      // The host CPU count becomes the divisor that turns CPU counters into percentages of the
      // whole host.
      int totalTime = processInfo.hostInfo.getCpuCount();
      
      Timeline processData = log.findRecord(selectedNode);
      // The selected process's own line is optional: a missing record or counter just omits it,
      // while the host line below is required.
      if (processData != null)
      {
        Counter processMetric = processData.counterNamed(metricName);
        if (processMetric != null)
          series.add(createSeries(processMetric, processData, totalTime, "Selected process", selectedColor, 3.0f));
      }
      
      Timeline data = log.findRecordByName(processInfo.hostInfo.hostId);
      if (data == null) return null;

      timeline = data;
      
      metric = data.counterNamed(metricName);
      if (metric == null) return null;

      Series<Sample> testSeries = createSeries(metric, data, totalTime, "All build processes on " + processInfo.hostInfo.getHostName(), buildColor, 3.0f);
      // Dashes of 1.5 on and 3 off at the series' own width set the host line apart from the solid
      // line of the selected process.
      testSeries.setStroke(new BasicStroke(testSeries.getWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {1.5f, 3}, 0.0f));
      series.add(testSeries);

      Event targetNode = selectedNode;
      // Position of the selected node's start in the host timeline, used after setCurves to mark
      // that point with fillSeries.
      timeIndex = data.indexAt(targetNode.getStartTime());
    }
    else
    {
      // Hosts lacking a timeline or the counter are skipped. timeline ends as the last host that
      // had both, and the chart's records are built from it.
      for (HostInfo testInfo : log.getTests())
      {
        Timeline temp = log.findRecordByName(testInfo.hostId);
        if (temp == null) continue;
        Counter newMetric = temp.counterNamed(metricName);
        if (newMetric == null) continue;
        
        timeline = temp;
        series.add(createSeries(newMetric, temp, testInfo.getCpuCount(), testInfo.getHostName(), buildColor, 3.0f));
      }
      
      if (timeline == null) return null;
      
      // The counter is read again from that last timeline; it was found there in the loop, so
      // Asserts.fail is not expected here.
      metric = timeline.counterNamed(metricName);
      if (metric == null) Asserts.fail();
    }

    ChartBuilder builder = ChartBuilder.forRecords(timeline)
      .setState(dataSource)
      .setFitToWidth(expanded)
      .setWithToolbar(false)
      .setFormatterName(metric.title);

    List<ComponentFactory<RecordRenderer, Object>> exts = new ArrayList<ComponentFactory<RecordRenderer, Object>>();
    // Each chart gets a tooltip renderer that adds the time row to its tooltips.
    exts.add(owner -> new TimeTooltipRenderer(TimelineBuilder.this));

    builder.setExtensions(exts);

    // The factory receives the chart as owner. Both actions keep that chart so they can map the
    // popup point back to a time on its scale.
    builder.setMenuFactory(owner -> {
      ActionGroup menu = new ActionGroup();
      menu.putNameValue("View Nearest Event in");
      menu.addAction(new BuildTimelineSelector(TimelineBuilder.this, owner));
      menu.addAction(new BuildEventsSelector(TimelineBuilder.this, owner));
      return menu;
    });

    // CPU charts use a percent scale and memory charts a byte scale, matching the values
    // createSeries produces for each counter kind.
    if (metric.isCpu())
      builder.setTimeMode(TimeUnit2.PERCENTS);
    else if (metric.isMemory())
      builder.setTimeMode(TimeUnit2.BYTES);
    else throw new UnexpectedValueException(metricName);

    CurveChart timelinePanel = builder.build();
    
    if (showHeader)
      GraphUtils.addMenuItems(timelinePanel);

    // Preferred size is 200 pixels wide by 8 spacing units high.
    timelinePanel.setPreferredSize(new Dimension(200, Spacing.toPixels(8)));

    // Show all collected series
    timelinePanel.setCurves(series);

    // timeIndex is set only in the selected-node branch; in the all-hosts branch it stays -1 and
    // this marking step is skipped.
    if (selectedNode != null)
    {
      GraphUtils.fillSeries(timeline, timelinePanel, timeIndex);
    }
    return timelinePanel;
  }


  /**
   * CPU counters are wrapped in TotalTimePercentLine with the CPU count; other counters are
   * plotted as stored. The width is set after wrapping so that it applies to the series actually
   * returned.
   */
  private Series<Sample> createSeries(Counter metric, Timeline testData, int totalTime, String title, Color color, float thickness)
  {
    if (metric == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (testData == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (title == null) throw new IllegalArgumentException("Parameter 4 must not be null");
    if (color == null) throw new IllegalArgumentException("Parameter 5 must not be null");

    Series<Sample> series = null;
    if (metric.isCpu())
    {
      ProcessDataSeries rawSeries = new ProcessDataSeries(testData, metric, SeriesStyle.ABSOLUTE_LINE, color, title);
      series = new TotalTimePercentLine(this, rawSeries, totalTime);
    }
    else
    {
      series = new ProcessMetricSeries(this, SeriesStyle.ABSOLUTE_LINE, color, title, testData, metric);
    }
    series.setWidth(thickness);

    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }


  /**
   * Returns the event with the latest start not after the clicked time, or null if there are no
   * events or all start later. When starts are equal, the first one in getItems wins because the
   * comparison is strict.
   */
  final Event findNearestEvent(CurveChart<Sample> timelinePanel, UiContext popup)
  {
    if (timelinePanel == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (popup == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // The popup context must carry its invocation point, and that point's x is used as the chart
    // tick passed to tickToTime.
    Point invocationPoint = (Point)popup.getValue(ContextKey.POPUP_INVOCATION_POINT);
    if (invocationPoint == null) Asserts.fail();

    int relX = invocationPoint.x;

    long timestamp = timelinePanel.getTimeScale().tickToTime(relX);
    long minDistance = Long.MAX_VALUE;
    Event nearest = null;
    // Chart times count from the data source's origin, which getTotalTime gives, while event start
    // times are absolute, so the origin is added before they are compared.
    long clickTime = timelinePanel.getDataSource().getTotalTime() + timestamp;
    for (Event event : model.getItems())
    {
      long diff = clickTime - event.getStartTime();

      // Events starting after the click are skipped. Example: with clickTime 5000 and events
      // starting at 4200, 4900 and 5300, the differences are 800, 100 and -300, so the event at
      // 4900 is chosen.
      if (diff < 0) continue;

      if (diff < minDistance)
      {
        minDistance = diff;
        nearest = event;
      }
    }
    return nearest;
  }
}
