/*
 * Shows the details of one build as a stack of rows: a status and timing summary, then memory and
 * CPU charts when the build has that telemetry. The constructor fills `rows` in display order, and
 * `buildPanel()` stacks them under the owner's Previous/Next links. Chart events and timeline
 * clicks are passed to the dashboard that the owner's view factory returns for this build.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.Series;
import com.alvero.deadlock.Formats;
import com.alvero.obfuscator.timeline.TimeScale;
import com.alvero.ui.SwitchableColor;
import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.laf.LafTheme;
import com.alvero.youmonitor.dashboard.PairedComponentPanel;
import com.alvero.youmonitor.dashboard.TimelineBuilder;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.LogStatus;
import com.alvero.youmonitor.log.SessionStats;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class BuildDetails {
  /**
   * Row panels in display order: the summary first, then Memory and CPU when present. They are
   * filled only by the constructor.
   */
  protected final ArrayList<JComponent> rows;
  /**
   * Supplies the view factory and the shared Previous/Next links that `buildPanel()` places at the
   * top.
   */
  final BuildPanel owner;

  public BuildDetails(final BuildPanel owner, final Build build) {
    if (build == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.owner = owner;
    this.rows = new ArrayList<JComponent>();

    // For example, 3 errors out of 40 tests gives "Failed tests: 3 out of 40". The captions and
    // texts below alternate, as `addLabelRows` expects.
    final SessionStats summary = build.getStatus();
    addLabelRows(
        build.getConfig(),
        "Start time",
        Formats.formatTimeOfDay(build.getStartTime()),
        "End time",
        Formats.formatTimeOfDay(build.getEndTime()),
        "Duration",
        Formats.formatLongDuration(build.getDuration()),
        "Failed tests",
        Formats.formatInteger(summary.getErrorCount()) +
            " out of " +
            Formats.formatInteger(summary.getTestCount()));

    // The builder is set up without a header and collapsed. Both listeners ask the view factory
    // for this build's dashboard on every event and forward the event to it.
    final TimelineBuilder tb = new TimelineBuilder(build, new AxisLayout<>());
    tb.setShowHeader(false);
    tb.setExpanded(false);
    tb.setEventsListener(e -> owner.viewFactory.apply(build).showEvents(e));
    tb.setTimelineListener(e -> owner.viewFactory.apply(build).showTimeline(e));
    tb.setBuildColor(new SwitchableColor(LafTheme.BUILD_COLOR));

    // `createTimeline` can return null for a build without this telemetry. In that case the row is
    // left out instead of being added empty.
    final CurveChart memory = tb.createTimeline("com.alvero.memory");
    if (memory != null) {
      memory.setScaleSpec(TimeScale.FIT_TO_WIDTH);
      thickenLines(memory);
      addRow("Memory", memory);
    }

    final CurveChart cpu = tb.createTimeline("com.alvero.cpu");
    if (cpu != null) {
      cpu.setScaleSpec(TimeScale.FIT_TO_WIDTH);
      thickenLines(cpu);
      addRow("CPU", cpu);
    }
  }

  /**
   * Sets every curve of the chart to width 3 so the lines stay readable in the small detail view.
   */
  private void thickenLines(final CurveChart<?> memory) {
    if (memory == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    for (Series s : memory.getCurves()) {
      s.setWidth(3.0f);
    }
  }

  /**
   * Builds one panel: a Status row with the icon that `status` applies, then one "caption:" / text
   * pair per two `values`. `values` must have even length, because an odd count makes `values[i +
   * 1]` overrun the array. The panel is added with no header.
   */
  protected void addLabelRows(final LogStatus status, final String... values) {
    if (status == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (values == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    final RichLabel label = new RichLabel(CellKind.COMPONENT);
    status.applyIcon(label);

    final PairedComponentPanel panel = new PairedComponentPanel();
    panel.addPair(new JLabel("Status:"), label);
    // values alternate between captions and their texts
    for (int i = 0; i < values.length; i += 2) {
      panel.addPair(new JLabel(values[i] + ":"), new JLabel(values[i + 1]));
    }

    addRow(null, panel);
  }

  /**
   * Wraps `component` in its own form panel and appends it to `rows`. A non-null header becomes a
   * caption spanning two columns above the component, half a spacing unit higher. A null header
   * adds the component alone.
   */
  protected void addRow(final String header, final JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    final FormBuilder fb = new FormBuilder();
    if (header != null) {
      fb.addRowSpanning(SwingUtils.createCaptionLabel(header))
          .setColumnSpan(2)
          .setRowSpan(0)
          .setAnchor(Anchor.CENTER)
          .insets.bottom = Spacing.toPixels(0.5);
    }

    fb.addFixed(component)
        .setInsets(0, 0, 0, 0)
        .setRowSpan(1)
        .setFill(Fill.HORIZONTAL)
        .setAnchor(Anchor.CENTER);

    rows.add(fb.createPanel());
  }

  /**
   * Can run only after the constructor has filled `rows`. Adding the owner's Previous/Next links
   * here moves them out of any earlier details panel, because a Swing component has only one
   * parent.
   */
  public final JComponent buildPanel() {
    final JPanel result = new JPanel(new GridBagLayout());

    final FormBuilder fb = new FormBuilder();
    final PairedComponentPanel arrows = new PairedComponentPanel();
    arrows.addPair(owner.previousButton, owner.nextButton);
    fb.addHorizontalRowSpanning(arrows)
        .setFill(Fill.HORIZONTAL)
        .insets.bottom = Spacing.toPixels(0.5);

    for (JComponent row : rows) {
      fb.addHorizontalRowSpanning(row)
          .setFill(Fill.HORIZONTAL)
          .insets.bottom = Spacing.toPixels(3.0);
    }
    fb.addRowSpacer();

    // Weights 1.0/1.0 with fill BOTH let the form take all the space that the details holder gives
    // it.
    result.add(fb.createPanel(), new LayoutConstraints(
        0,
        0,
        1,
        1,
        1.0,
        1.0,
        Anchor.CENTER,
        Fill.BOTH));

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

}
