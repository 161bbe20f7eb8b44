/*
 * Collects label and StatRow pairs and lays them out as a two-column bar table. addRow keeps the
 * labels and rows lists in step, up to a capacity fixed at construction, and buildPanel puts each
 * label in column 0 and its row in column 1 of a GridBagLayout. The builder is shared state for
 * its rows: they read gap, rowHeight, the rows list and getMaxValue while sizing and laying
 * themselves out, so later changes to these take effect at the next layout.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.util.Asserts;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class StatsPanelBuilder {
  public final JComponent buildPanel() {
    int rowCount = rows.size();
    if (rowCount != labels.size()) {
      Asserts.fail();
    }
    JPanel tablePanel = new JPanel(new GridBagLayout());
    for (int i = 0; i < rowCount; ++i) {
      // Every row but the first gets half a spacing unit above it; labels are right-aligned with
      // one unit before the bar column, which alone takes extra width.
      int topInset = i == 0 ? 0 : Spacing.toPixels(0.5);
      tablePanel.add(
          labels.get(i),
          new LayoutConstraints(0, i, 1, 1, 0, 0, Anchor.EAST, Fill.NONE, new Insets(topInset, 0, 0, Spacing.toPixels(1.0))));
      tablePanel.add(rows.get(i),
          new LayoutConstraints(1, i, 1, 1, 1.0, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(topInset, 0, 0, 0)));
    }
    if (tablePanel == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return tablePanel;
  }

  public final Font getFont() {
    return font;
  }

  /**
   * The font goes to all labels and value components already added, and addRow applies it to later
   * ones; setting null stores null but leaves the current component fonts as they are.
   */
  public final void setFont(Font font) {
    this.font = font;
    applyFont();
  }

  private void applyFont() {
    if (font == null) {
      return;
    }
    for (Iterator iterator = labels.iterator(); iterator.hasNext();) {
      JComponent component = (JComponent) iterator.next();
      component.setFont(font);
    }
    for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
      StatRow row = (StatRow) iterator.next();
      row.valueComponent.setFont(font);
    }
  }

  public final void setGap(int gap) {
    this.gap = gap;
  }


  public int getRowHeight() {
    return rowHeight;
  }

  public final void setRowHeight(int rowHeight) {
    if (rowHeight <= 0) {
      Asserts.fail();
    }
    this.rowHeight = rowHeight;
  }

  final long getMaxValue() {
    // A positive fixed maximum overrides the rows' values; otherwise the largest row value is
    // used, never below 0. Example: values 30 and 60 give 60, while setFixedMaxValue(120) makes
    // the 60 row fill half its bar space.
    if (fixedMaxValue > 0) {
      return fixedMaxValue;
    }
    long maxValue = 0;
    for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
      StatRow row = (StatRow) iterator.next();
      maxValue = Math.max(maxValue, row.value);
    }
    return maxValue;
  }

  public void setFixedMaxValue(long maxValue) {
    fixedMaxValue = maxValue;
  }

  public final int getRowCount() {
    return rows.size();
  }

  public final JComponent getValueComponent(int index) {
    // Returns the whole StatRow, bar included, not its valueComponent field; a bad index throws
    // from ArrayList.get.
    JComponent component = rows.get(index);
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }

  public final JComponent getLabel(int index) {
    JComponent component = labels.get(index);
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }

  public final boolean addRow(String key, Color color, long maxValue, String valueStr) {
    if (key == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (color == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (valueStr == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    JComponent component = new JLabel(valueStr);
    // The third argument is passed on as the row's value, which sets its bar length; the value
    // string is shown in a plain JLabel.
    return addRow(key, color, maxValue, component);
  }


  public final boolean addRow(String label, Color methodColor, long value, JComponent component) {
    if (label == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (methodColor == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (component == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    JLabel aLabel = new JLabel(label);
    return addRow(aLabel, methodColor, value, component);
  }

  public final boolean addRow(JComponent item, Color methodColor, long value, JComponent component) {
    if (item == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (methodColor == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (component == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    // When the builder is full, nothing is added and false is returned, so callers must check the
    // result to know whether the row was dropped.
    if (rows.size() >= capacity) {
      return false;
    }
    // A null marker is accepted because StatRow's public constructor ignores it.
    StatRow row = new StatRow(this, methodColor, value, component, null);
    if (this.font != null) {
      item.setFont(this.font);
      row.valueComponent.setFont(this.font);

    }
    labels.add(item);
    rows.add(row);
    return true;
  }

  public StatsPanelBuilder(int capacity) {
    fixedMaxValue = 0;
    labels = new ArrayList();
    rows = new ArrayList();
    this.capacity = capacity;
    // Defaults are a gap of 15 spacing units and a bar height of 1.5 units; setRowHeight passes
    // values of zero or less to Asserts.fail.
    setGap(Spacing.toPixels(15.0));
    setRowHeight(Spacing.toPixels(1.5));
  }

  private final int capacity;
  private Font font;
  private long fixedMaxValue;
  private final ArrayList<JComponent> labels;
  final ArrayList<StatRow> rows;
  int gap;
  int rowHeight;
}
