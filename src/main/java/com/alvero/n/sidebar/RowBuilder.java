/*
 * Adds item rows to a SectionPanel's GridBagLayout and keeps the next free grid row in row. Each
 * addRow places the component, after an indent spacer when there is a title, then a gap label of
 * scaled height on the next row. Each call therefore advances row by two: the first call uses rows
 * 0 and 1, and the next starts at 2.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.Anchor;
import com.alvero.ui.BusySpinner;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.ScaledHeightLabel;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class RowBuilder {
  final SectionPanel panel;
  int row;

  private RowBuilder(final SectionPanel panel) {
    this.panel = panel;
  }

  public void addRow(Item entry, JComponent mainComp, boolean hasTitle, float scale) {
    if (entry == null) {throw new IllegalArgumentException("Parameter 1 must not be null");}
    if (mainComp == null) {throw new IllegalArgumentException("Parameter 2 must not be null");}
    JComponent component;
    Fill fill;
    // The item decides whether a busy spinner goes with the row; null keeps the component as it
    // is.
    final BusySpinner busy = entry.createAdornment(mainComp);
    if (busy != null) {
      // This local panel shadows the field: inside this block it is the wrapper, and the adds
      // after the block go to the SectionPanel.
      JPanel panel = new JPanel(new GridBagLayout());
      panel.add(mainComp, new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.CENTER, Fill.NONE));
      final int gap = 5;
      if (SectionPanel.progressRight) {
        // An empty label with horizontal weight takes the spare width. Between the component and
        // the spinner it pushes the spinner to the right edge; after them it keeps the spinner
        // next to the component.
        panel.add(new JLabel(), new LayoutConstraints(1, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.NONE));
        panel.add(busy, new LayoutConstraints(2, 0, 1, 1, 0, 0, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, gap)));
      } else {
        panel.add(busy, new LayoutConstraints(1, 0, 1, 1, 0, 0, Anchor.CENTER, Fill.BOTH, new Insets(0, gap, 0, gap)));
        panel.add(new JLabel(), new LayoutConstraints(2, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.NONE));
      }
      panel.setOpaque(false);
      // The wrapper stretches horizontally so its filler label has width to take.
      fill = Fill.HORIZONTAL;
      component = panel;
    } else {
      fill = Fill.NONE;
      component = mainComp;
    }
    if (hasTitle) {
      // With a group title, rows are indented by a spacer in column 0; without one, the component
      // spans both columns.
      panel.add(SectionPanel.createSpacer(), new LayoutConstraints(0, row, 1, 1, 0, 0, Anchor.WEST, Fill.NONE));
      panel.add(component, new LayoutConstraints(1, row++, 1, 1, 1, 0, Anchor.WEST, fill));
    } else {
      panel.add(component, new LayoutConstraints(0, row++, 2, 1, 1, 0, Anchor.WEST, fill));
    }
    // Gap row whose height depends on scale: 0.7 for titles and named items, 1.0 for RecordingInfo
    // rows, as SectionPanel passes it.
    panel.add(new ScaledHeightLabel(scale), new LayoutConstraints(0, row++, 2, 1, 0, 0, Anchor.WEST, Fill.NONE));
  }

  // Accessible entry point for SectionPanel; the marker argument is unused.
  public RowBuilder(final SectionPanel panel, final Placeholder marker) {
    this(panel);
  }
}
