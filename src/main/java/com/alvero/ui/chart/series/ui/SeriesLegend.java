/*
 * Supplies a legend panel for a chart: one row per curve with a colored dot and a checkbox that
 * turns the curve on or off. It serves only as a component provider; running it as an action
 * throws. Each getProvidedComponent call builds a new panel that reads the enabled states at that
 * moment. An empty label in column 2 with horizontal weight 1.0 takes all spare width, keeping
 * dots and checkboxes packed at the left.
 */
package com.alvero.ui.chart.series.ui;

import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.Series;
import com.alvero.n.actions.ComponentProvider;
import com.alvero.n.actions.SimpleAction;
import com.alvero.ui.Anchor;
import com.alvero.ui.DotIcon;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class SeriesLegend extends SimpleAction implements ComponentProvider {
  private final CurveChart<?> model;

  public SeriesLegend(CurveChart<?> model) {
    if (null == model) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.model = model;
  }

  @Override
  public JComponent getProvidedComponent() {
    final JComponent legendPanel = buildLegendPanel(model);
    if (null == legendPanel) throw new IllegalStateException("Method must not return null");
    return legendPanel;
  }

  @Override
  protected void doAction() {
    throw new UnsupportedOperationException();
  }

  public static JComponent buildLegendPanel(CurveChart<?> model) {
    if (null == model) throw new IllegalArgumentException("Parameter 1 must not be null");

    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBackground(UIManager.getColor("MenuItem.background"));

    final List<? extends Series> series = model.getCurves();
    final int count = series.size();

    // Rows run from the last curve to the first: with three curves, index 2 lands on row 0 and
    // index 0 on row 2, the only row given a bottom margin.
    for (int idx = count - 1; idx >= 0; idx--) {
      final int gridy = count - idx - 1;
      final int topMargin = Spacing.toPixels(.5);
      final int botMargin = (idx > 0) ? 0 : Spacing.toPixels(.5);

      final Series s = series.get(idx);

      // colorbox
      DotIcon icon = new DotIcon(s.color);
      final JLabel lineIcon = SwingUtil.label("");
      lineIcon.setIcon(icon);
      panel.add(lineIcon, new LayoutConstraints(0, gridy, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(topMargin, Spacing.toPixels(1.0), botMargin, Spacing.toPixels(0.5))));

      // checkbox
      final JCheckBox checkBox = SwingUtil.checkBox(s.legendText);
      checkBox.setSelected(s.isEnabled());
      // Toggling the box sets the series' enabled flag to match.
      checkBox.addActionListener(e -> s.setEnabled(checkBox.isSelected()));
      panel.add(checkBox, new LayoutConstraints(1, gridy, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(topMargin, 0, botMargin, 10)));
    }

    // dummy column
    panel.add(new JLabel(), new LayoutConstraints(2, 0, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL));

    if (null == panel) throw new IllegalStateException("Method must not return null");
    return panel;
  }
}
