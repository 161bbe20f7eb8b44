/*
 * Supplies the "CPU and Memory" detail view for a popup context. Once the monitoring session and
 * the selected event are both found in that context, it builds a captioned CPU chart and a
 * captioned memory chart side by side and returns them as one panel. isApplicable and
 * createComponent both cast the context to DefaultPopup, so they only accept such contexts. The
 * chart builder gets the owning dashboard's showEvents and showTimeline as its listeners, so
 * anything it reports is shown in the dashboard's Build events and Build timeline items.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.Anchor;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.IconCache;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.views.AbstractView;
import com.alvero.util.Asserts;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.n.popup.DefaultPopup;
import com.alvero.youmonitor.log.Build;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class CpuMemoryTab extends AbstractView {
  /**
   * Owning dashboard; its showEvents and showTimeline methods become the chart builder's
   * listeners.
   */
  private final DashboardPanel2 dashboard;

  public CpuMemoryTab(DashboardPanel2 outer) {
    super("CPU and Memory");
    if (outer == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    this.dashboard = outer;
  }

  @Override
  public String getEmptyMessage() {
    String result = "No event selected in the upper table";
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return (result);
  }

  @Override
  public Icon getIcon() {
      ImageIcon result = IconCache.loadIcon("/cpu.png");
      if (result == null)
        throw new IllegalStateException("Method must not return null");
      return (result);
  }

  @Override
  public String getDescription() {
    return (null);
  }

  public JComponent buildCharts(final DefaultPopup parent) {
    if (parent == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    // hasData performs these same two lookups, so a caller that checks isApplicable first gets a
    // session and an event here.
    Build session = getSession(parent);
    if (session == null) {
      Asserts.fail();
    }

    Event event = EventDetailTab.getSelectedEvent(parent);
    if (event == null) {
      Asserts.fail();
    }

    // Only one layout is made, so both timelines below come from a builder holding the same
    // AxisLayout.
    AxisLayout layout = new AxisLayout<Object>();

    TimelineBuilder builder = new TimelineBuilder(session, layout);
    builder.setSelectedNode(event);
    builder.setEventsListener(dashboard::showEvents);
    builder.setTimelineListener(dashboard::showTimeline);

    // GridLayout ignores the column count when rows is nonzero, so one card fills the whole width
    // and two cards split it. There is a one-unit gap between the cards and a half-unit empty
    // border around them.
    JPanel panel = new JPanel(new GridLayout(1, 2, Spacing.toPixels(1.0), 0));
    panel.setBorder(BorderFactory.createEmptyBorder(Spacing.toPixels(0.5),
        Spacing.toPixels(0.5), Spacing.toPixels(0.5),
        Spacing.toPixels(0.5)));

    // createTimeline may return null for a key, and then that card is left out; with both missing,
    // the returned panel is empty.
    CurveChart timeline1 = builder.createTimeline("com.alvero.cpu");
    if (timeline1 != null)
      panel.add(createChartCard(timeline1, "CPU"));

    CurveChart timeline2 = builder.createTimeline("com.alvero.memory");
    if (timeline2 != null) {
      panel.add(createChartCard(timeline2, "Memory"));
    }

    JComponent result = panel;
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return (result);
  }

  /**
   * Wraps a chart in a one-column form: the caption is centred on top with a quarter-unit gap
   * below it, and the chart goes under it.
   */
  private JComponent createChartCard(CurveChart chart, String label) {
    if (chart == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (label == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    FormBuilder builder = new FormBuilder(1);
    builder.addFixed(SwingUtils.createCaptionLabel(label)).setAnchor(Anchor.CENTER).insets.bottom = Spacing.toPixels(0.25);
    builder.addVertical(chart);
    JPanel result = builder.createPanel();
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return (result);
  }

  /**
   * Reads the session bound under MONITORING_SESSION, which DashboardPanel2 registers for its own
   * component in its constructor; returns null when no such value is found.
   */
  private Build getSession(UiContext context) {
    if (context == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    Build result = (Build) context.getValue(ContextKey.MONITORING_SESSION);
    return (result);
  }

  public boolean hasData(DefaultPopup context) {
    if (context == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    boolean result = (getSession(context) != null) && (EventDetailTab.getSelectedEvent(context) != null);
    return (result);
  }

  /**
   * The cast needs a DefaultPopup; any other UiContext fails with ClassCastException, and
   * isApplicable casts the same way.
   */
  @Override
  public JComponent createComponent(UiContext context) {
    if (context == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    JComponent result = buildCharts((DefaultPopup) context);
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return (result);
  }

  @Override
  public boolean isApplicable(UiContext context) {
    if (context == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return hasData((DefaultPopup) context);
  }
}
