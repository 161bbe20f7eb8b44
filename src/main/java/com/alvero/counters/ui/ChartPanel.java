/*
 * Wraps one counter chart with its header and a selection stripe, and supplies the sort index,
 * label and group name used to order and group charts. The constructor derives an offset from the
 * kind of source, builds the header, and then builds the chart through ChartBuilder with a
 * ChartFactory bound to this panel.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.ChartBuilder;
import com.alvero.chart.series.Series;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;

import static com.alvero.ui.Anchor.CENTER;
import static com.alvero.ui.Anchor.WEST;

final class ChartPanel extends JPanel implements ChartPart {
  public final static ChartPanel[] EMPTY = new ChartPanel[0];
  static final int SMALL_HEIGHT = 90;
  static final int DEFAULT_HEIGHT = 120;
  static final int LARGE_HEIGHT = 300;

  @NotNull private final CounterSource source;
  private final int index;
  int height = DEFAULT_HEIGHT;

  @NotNull final ChartHeader header;
  @NotNull final com.alvero.chart.series.CurveChart<SampleBlock> chart;
  @NotNull final SeparatorPanel separator;
  @NotNull private final String title;
  @NotNull final com.alvero.obfuscator.timeline.TimeUnit2 timeScale;
  @NotNull final SnapshotDatabase database;

  public ChartPanel(@NotNull AxisLayout<SampleBlock> b, @NotNull CounterSource source, int index, @NotNull String title,
                    @NotNull com.alvero.obfuscator.timeline.TimeUnit2 timeScale, @NotNull List<? extends Series<SampleBlock>> curves) {
    super(new GridBagLayout());
    this.database = source.database;
    // charts are ordered by the kind of their source first
    int offset;
    if (source instanceof BasicTelemetry) {
      offset = 50;
    } else if (source instanceof CallStats || source instanceof CallMksStats) {
      offset = 100;
    } else if (source instanceof DisposableResourceStats) {
      offset = 200;
    } else if (source instanceof ReadCounter) {
      offset = 300;
    } else if (source instanceof WriteStats) {
      offset = 400;
    } else {
      throw new UnexpectedValueException(source);
    }
    // The sort key is the source-kind offset plus the given index, so a ReadCounter chart with
    // index 3 gets 303 and sorts after a CallStats chart with index 3, which gets 103.
    this.index = offset + index;
    this.title = title;
    this.source = source;
    // Title and source must be assigned before this line, because the ChartHeader constructor
    // reads getTitle for its label.
    header = new ChartHeader(this);
    add(header, new LayoutConstraints(1, 0, 1, 1, 1, 0, WEST, Fill.HORIZONTAL, new Insets(Spacing.toPixels(0.25), 0, Spacing.toPixels(0.25), Spacing.toPixels(1))));
    this.timeScale = timeScale;

    // getTitle also names the formatter, so the chart and the header show the same text.
    ChartBuilder s = ChartBuilder.forSession(this.database).setState(b).setTimeMode(this.timeScale).setFormatterName(getTitle());
    s.setFactory(new ChartFactory(this, b, this.timeScale));
    chart = s.build();
    chart.setCurves(curves);

    add(chart, new LayoutConstraints(1, 1, 1, 1, 1, 1, CENTER, Fill.BOTH, new Insets(0, 0, 0, Spacing.toPixels(1))));
    separator = new SeparatorPanel();
    // The separator spans both grid rows in column 0, beside the header in row 0 and the chart in
    // row 1.
    add(separator, new LayoutConstraints(0, 0, 1, 2, 0, 0, WEST, Fill.BOTH));
  }

  public final int getChartHeight() {
    return height;
  }

  public final void setChartHeight(int height) {
    this.height = height;
    // revalidate makes the layout fetch the preferred size again, which PanelHeightChart takes from
    // height.
    revalidate();
  }

  @Override
  public boolean isEnabled() {
    return source.isEmpty();
  }

  /** Charts are grouped by the name of the counter source that made them. */
  @NotNull
  String getGroupName() {
    return source.name;
  }

  @Override
  @NotNull
  public String getLabel() {
    return title;
  }

  public String getSourceName() {
    return source.name;
  }

  /**
   * Adds the listener to each component that SwingUtils.forEachComponent visits under this panel,
   * so clicks on the header or the chart also reach it.
   */
  public void addMouseListenerRecursive(@NotNull final MouseListener m) {
    SwingUtils.forEachComponent(this, c -> c.addMouseListener(m));
  }

  @Override
  public int getIndex() {
    return index;
  }

  /**
   * Basic telemetry charts use the bare title; the others prefix the source name and an em dash
   * and capitalize the title, so source "Sockets" and title "read bytes" give "Sockets — Read
   * bytes".
   */
  final String getTitle() {
    if (source instanceof BasicTelemetry) {
      return title;
    } else {
      return source.name + " \u2014 " + capitalize(title);
    }
  }

  public String capitalize(@NotNull String name) {
    // The empty check is needed because substring(0, 1) throws on an empty string; Locale.ROOT
    // keeps the upper-casing independent of the default locale.
    if (name.isEmpty()) {
      return name;
    }
    return name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
  }
}
