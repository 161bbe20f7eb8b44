/*
 * Builds the title strip of one chart panel: a spacer sized from the public width field, a hide
 * button, the title, and a details panel that stays hidden until a row is added. Rows place their
 * own labels in the details panel through the shared nextRow counter, and update refreshes every
 * registered row for the given sample range.
 */
package com.alvero.counters.ui;

import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledLabel;
import org.jetbrains.annotations.NotNull;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import static com.alvero.ui.Anchor.BASELINE;
import static com.alvero.ui.Anchor.EAST;
import static com.alvero.ui.Anchor.WEST;
import static com.alvero.ui.Fill.NONE;

final class ChartHeader extends JPanel {
  @NotNull final ChartPanel chart;
  final ArrayList<TelemetryRow> rows = new ArrayList<>();
  final JPanel detailsPanel;
  final JLabel selectionLabel;
  int nextRow;
  @NotNull final com.alvero.ui.CrossButton hideCheckBox;
  public int width;

  ChartHeader(ChartPanel chart) {
    super(new GridBagLayout());
    this.chart = chart;
    add(new HeaderSpacer(this, chart), new LayoutConstraints(0, 0, 1, 1, 0, 0, WEST, NONE, new Insets(0, 0, 0, 0)));
    hideCheckBox = new com.alvero.ui.CrossButton(9, false, "Hide chart");
    add(hideCheckBox, new LayoutConstraints(1, 0, 1, 1, 0, 0, WEST, NONE, new Insets(0, 0, 0, Spacing.toPixels(1))));

    add(new StyledLabel(chart.getTitle()), new LayoutConstraints(2, 0, 1, 1, 1, 0, WEST, NONE));

    detailsPanel = new JPanel(new GridBagLayout());
    add(detailsPanel, new LayoutConstraints(3, 0, 1, 1, 1, 0, EAST, NONE));
    detailsPanel.setVisible(false);

    selectionLabel = new JLabel();
    // The selection label takes the first details position, and each TelemetryRow constructor then
    // takes the next two for its name and value labels.
    detailsPanel.add(selectionLabel, new LayoutConstraints(nextRow++, 0, 1, 1, 0, 0, BASELINE, NONE));
  }

  public void addRow(@NotNull TelemetryRow row) {
    detailsPanel.setVisible(true);
    rows.add(row);
  }

  public final void update(boolean showMaxRow, int from, int to) {
    int count = chart.chart.getTimeIndex().getCount();
    // A selection exists when the range is not the whole [0, count): with 10 samples, 0 to 10 is
    // no selection and 2 to 10 is one. Rows show current values only when there is no selection.
    boolean hasSelection = count > 0 && (from != 0 || to != count);
    if (showMaxRow && hasSelection) return;
    selectionLabel.setText(hasSelection ? "(In selection)" : "");
    for (TelemetryRow row : rows) {
      row.refresh(hasSelection == false, from, to);
    }
  }
}
