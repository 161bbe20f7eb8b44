/*
 * One bar-chart row: a ColorBar whose length is the row's value as a fraction of the builder's
 * maximum, followed by a value component. All rows of one StatsPanelBuilder read its shared rows
 * list, so each row reserves room for the widest value component among them and bar scales stay
 * comparable.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.Spacing;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JComponent;

final class StatRow extends JComponent {
  @Override
  public Dimension getMinimumSize() {
    Dimension componentSize = valueComponent.getPreferredSize();
    // The width needs the builder's gap for the bar plus padding and this row's value component;
    // the height fits the taller of the bar and the component.
    int minWidth = owner.gap + padding + componentSize.width;
    int minHeight = Math.max(owner.rowHeight, componentSize.height);
    return new Dimension(minWidth, minHeight);
  }

  @Override
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  private double getFraction() {
    long maxValue = owner.getMaxValue();
    // A maximum of zero or less gives a fraction of 0, which doLayout turns into a one-pixel bar.
    return maxValue > 0L ? (double) value / (double) maxValue : 0.0D;
  }

  @Override
  public void doLayout() {
    int myWidth = getWidth();
    int myHeight = getHeight();
    int labelWidth = getMaxLabelWidth();
    // Example: a width of 200, a widest value of 40 and padding of 4 leave 156; a value of 30
    // against a maximum of 60 gives a 78-pixel bar and puts the value component at x 82.
    int barWidth = myWidth - labelWidth - padding;
    int barMaxWidth = 0;
    if (barWidth > 0)
      barMaxWidth = (int) ((double) barWidth * getFraction() + 0.5D);
    barMaxWidth = Math.max(barMaxWidth, 1);
    // The bar and the value component are each centred vertically, rounded to the nearest pixel.
    int barY = (int) ((double) (myHeight - owner.rowHeight) / 2.0D + 0.5D);
    bar.setBounds(0, barY, barMaxWidth, owner.rowHeight);
    Dimension compHeight = valueComponent.getPreferredSize();
    int labelX = barMaxWidth + padding;
    int labelY = (int) ((double) (myHeight - compHeight.height) / 2.0D + 0.5D);
    int labelMaxWidth = myWidth - labelX;
    // The width is clipped so the value component does not extend past the row's right edge.
    valueComponent.setBounds(labelX, labelY, Math.min(compHeight.width, labelMaxWidth), compHeight.height);
  }

  private int getMaxLabelWidth() {
    int maxWidth = 0;
    for (Iterator itr = owner.rows.iterator(); itr.hasNext();) {
      StatRow row = (StatRow) itr.next();
      maxWidth = Math.max(maxWidth, row.valueComponent.getPreferredSize().width);
    }

    return maxWidth;
  }

  private StatRow(StatsPanelBuilder statsPanelBuilder, Color methodColor, long value, JComponent valueComponent) {
    if (methodColor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (valueComponent == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    owner = statsPanelBuilder;
    this.value = value;
    bar = new ColorBar(this, statsPanelBuilder, methodColor);
    add(bar);
    this.valueComponent = valueComponent;
    add(this.valueComponent);
  }

  private final int padding = Spacing.toPixels(0.5);
  public final long value;
  public final JComponent bar;
  public final JComponent valueComponent;
  final StatsPanelBuilder owner;

  /**
   * The marker argument is ignored; StatsPanelBuilder passes null.
   */
  public StatRow(StatsPanelBuilder builder, Color color, long value, JComponent valueComponent, AccessMarker marker) {
    this(builder, color, value, valueComponent);
  }
}
