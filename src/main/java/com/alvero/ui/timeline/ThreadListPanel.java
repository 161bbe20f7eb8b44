/*
 * Stacks one ThreadListView layer per row from top to bottom, each at its preferred height and
 * full width, and places a centred hint below them when more threads match than
 * visibleThreadLimit. The rows list mirrors the child components added by addRow, and layout first
 * gives every column the widest preferred width found across all rows.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.CellKind;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.util.Asserts;
import com.alvero.util.CachedSize;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class ThreadListPanel extends JPanel {
  final ArrayList<ThreadListView> rows = new ArrayList<>();
  private final RichLabel filterHint = new RichLabel(CellKind.COMPONENT);
  private final JComponent hintPanel;
  final TimelinePanel timeline;

  private ThreadListPanel(TimelinePanel timeline) {
    this.timeline = timeline;
    hintPanel = createHintPanel();
  }

  private JComponent createHintPanel() {
    FormBuilder builder = new FormBuilder(1);
    builder.addFixed(filterHint);

    RichLabel hint = new RichLabel(CellKind.COMPONENT);
    hint.addText("Please use filter to narrow down the list.", StyledColor.TEXT);

    builder.addFixed(hint).setInsets(Spacing.toPixels(0.25), 0, 0, 0);
    builder.setBorder(BorderFactory.createEmptyBorder(Spacing.toPixels(2.0), 0, Spacing.toPixels(2.0), 0));

    JPanel panel = builder.createTransparentPanel();
    return panel;
  }

  /**
   * Sums the heights of the first rowCount children, which are the row layers in the order addRow
   * added them, then the hint when visible; width is 0.
   */
  @Override public Dimension getPreferredSize() {
    int maxHeight = 0;

    int count = rowCount();
    for (int i = 0; i < count; ++i) {
      Component row = getComponent(i);
      maxHeight += row.getPreferredSize().height;
    }

    if (hintPanel.isVisible()) maxHeight += hintPanel.getPreferredSize().height;

    return new Dimension(0, maxHeight);
  }

  public final int rowCount() {
    return rows.size();
  }

  @Override public void doLayout() {
    syncColumnWidths();

    int pw = getWidth();

    int y = 0;

    int count = rowCount();
    for (int i = 0; i < count; ++i) {
      // Rows are laid out from the rows list, top down, and y ends where the hint goes.
      Component component = rows.get(i).getLayer();
      int h = component.getPreferredSize().height;
      component.setBounds(0, y, pw, h);
      y += h;
    }

    if (hintPanel.isVisible()) {
      Dimension size = hintPanel.getPreferredSize();
      // The hint keeps its preferred size and is centred horizontally.
      hintPanel.setBounds((pw - size.width) / 2, y, size.width, size.height);
    }
  }

  public final void addRow(ThreadListView panel) {
    // Adding a row beyond visibleThreadLimit goes to Asserts.fail.
    if (rowCount() >= TimelinePanel.visibleThreadLimit) Asserts.fail();

    rows.add(panel);
    add(panel.getLayer());
  }

  public final void clearRows() {
    rows.forEach(p -> {
      // Rows whose timing is not yet ready get refreshTimelines before they are dropped.
      if (!p.getDataModel().timing.isReady()) p.refreshTimelines();
    });
    rows.clear();
    removeAll();
  }

  public void updateHint() {
    // If the limit were 100 and 250 threads matched, the label would read "First 100 out of 250
    // matched threads are shown."
    boolean overflow = timeline.getItemCount() > TimelinePanel.visibleThreadLimit;
    hintPanel.setVisible(overflow);

    if (overflow) {
      filterHint.clearTotal();
      filterHint.addText("First ", StyledColor.TEXT).addText(Integer.toString(TimelinePanel.visibleThreadLimit), StyledColor.HIGHLIGHT)
          .addText(" out of ", StyledColor.TEXT).addText(Integer.toString(timeline.getItemCount()), StyledColor.HIGHLIGHT)
          .addText(" matched threads are shown.", StyledColor.TEXT);

      add(hintPanel);
    }
  }

  private void syncColumnWidths() {
    // Each column's width becomes the widest preferred width of the component it creates for each
    // row's header; with no rows every width is 0.
    Column[] columns = timeline.model.columns.getColumns();
    int count = columns.length;

    int[] widths = new int[count];
    for (int i = rows.size() - 1; i >= 0; --i) {
      ThreadListView row = rows.get(i);

      for (int col = count - 1; col >= 0; --col) {
        int width = columns[col].createComponent(row.threadHeader).getPreferredSize().width;
        widths[col] = Math.max(widths[col], width);
      }
    }

    for (int i = count - 1; i >= 0; --i) {
      columns[i].setWidth(widths[i]);
    }
  }

  public ThreadListPanel(TimelinePanel timeline, CachedSize access) {
    this(timeline);
  }
}
