/*
 * Base class for a labelled value in a chart header's details panel. The constructor adds the name
 * and value labels at the next two details positions, and refresh formats the subclass's computed
 * value in the chart's base time unit.
 */
package com.alvero.counters.ui;

import com.alvero.ui.LayoutConstraints;
import org.jetbrains.annotations.NotNull;

import java.awt.Insets;

import javax.swing.JLabel;

import static com.alvero.ui.Anchor.BASELINE;
import static com.alvero.ui.Fill.NONE;
import static com.alvero.deadlock.Formats.formatValue;

abstract class TelemetryRow {
  private final JLabel valueLabel;
  final ChartHeader header;

  public TelemetryRow(ChartHeader header, @NotNull String name) {
    this.header = header;
    valueLabel = new JLabel();
    // createNameLabel can be overridden and runs before subclass constructors finish, so overrides
    // must not use subclass fields right away.
    JLabel nameLabel = createNameLabel(name);
    header.chart.header.detailsPanel.add(nameLabel, new LayoutConstraints(header.nextRow++, 0, 1, 1, 0, 0, BASELINE, NONE, new Insets(0, 15, 0, 0)));
    header.chart.header.detailsPanel.add(valueLabel, new LayoutConstraints(header.nextRow++, 0, 1, 1, 0, 0, BASELINE, NONE));
  }

  public JLabel createNameLabel(String name) {
    return new JLabel(name + ": ");
  }

  public abstract long computeValue(boolean showCurrentValue, int from, int to);

  public final void refresh(boolean showCurrentValue, int from, int to) {
    // When there are no samples, or from is -1, the row shows formatValue(-1) and computeValue is
    // not called.
    String text = header.chart.chart.getTimeIndex().getCount() == 0 || from == -1 ?
        formatValue(-1) :
        formatValue(computeValue(showCurrentValue, from, to),
            header.chart.timeScale.getBaseUnit());
    valueLabel.setText(text);
  }
}
