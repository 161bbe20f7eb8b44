/*
 * Form with a title line (name plus an optional extra component), a separator, and a single row of
 * label/value pairs. Rows are queued by addRow or its helpers and placed by one call to
 * layoutRows. After that, adding rows or laying out again triggers Asserts.fail, because the rows
 * panel is no longer empty. The preferred height comes from the axis layout's record width, while
 * getPreferredHeight returns the natural height.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.LineSeparator;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledLabel;
import com.alvero.chart.series.AxisLayout;
import com.alvero.util.Asserts;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TelemetryForm<RecordType> extends JPanel {
  /**
   * labels and components are parallel lists: entry i of each makes up row i.
   */
  private final ArrayList<String> labels = new ArrayList<>();
  private final ArrayList<JComponent> components = new ArrayList<>();
  private final JPanel rowsPanel;
  private final AxisLayout<RecordType> model;

  public TelemetryForm(@NotNull AxisLayout<RecordType> axes,
                       @NotNull String name,
                       @Nullable JComponent extraComponent) {
    super(new GridBagLayout());

    JPanel top = new JPanel(new GridBagLayout());
    add(top, new LayoutConstraints(0, 0, 1, 1, 0, 1, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, Spacing.toPixels(0.25), 0)));

    top.add(new StyledLabel(name),
            new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.BASELINE, Fill.NONE, new Insets(0, 0, 0, Spacing.toPixels(1))));

    if (extraComponent != null) {
      top.add(extraComponent, new LayoutConstraints(1, 0, 1, 0, 0, 0, Anchor.BASELINE, Fill.NONE));
    }

    add(new LineSeparator(),
        new LayoutConstraints(0, 1, 1, 1, 1, 0, Anchor.CENTER, Fill.HORIZONTAL,
                                                          new Insets(0, 0, Spacing.toPixels(0.25), 0)));

    rowsPanel = new JPanel(new GridBagLayout());
    add(rowsPanel, new LayoutConstraints(0, 2, 1, 1, 1, 1, Anchor.SOUTH, Fill.NONE, new Insets(0, 0, Spacing.toPixels(0.25), 0)));

    axes.addRecord(this);

    model = axes;
  }

  /**
   * Natural layout height, bypassing the override below that reports the axis layout's record
   * width.
   */
  public int getPreferredHeight() {
    return super.getPreferredSize().height;
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension dimension = super.getPreferredSize();
    // Only the height is replaced; the width stays the layout's natural value.
    dimension.height = model.getRecordWidth();
    return dimension;
  }

  public final void layoutRows() {
    // Rejects a second layout pass, which would add every row again.
    if (rowsPanel.getComponentCount() != 0) {
      Asserts.fail();
    }
    Font italicFont = Fonts.getItalicFont();
    for (int index = 0; index < labels.size(); index++) {
      String labelText = labels.get(index) + " ";
      JComponent component = components.get(index);

      JLabel label = new JLabel(labelText);
      label.setFont(italicFont);
      // Row i takes column 2i for its label and 2i+1 for its value: with three rows, labels sit in
      // columns 0, 2, 4 and values in 1, 3, 5.
      rowsPanel.add(label, new LayoutConstraints(index * 2, 0, 1, 1, 0, 0, Anchor.BASELINE, Fill.NONE));

      component.setFont(italicFont);
      // Every value except the last gets a 10 px right inset as the gap before the next label.
      boolean isLast = index == labels.size() - 1;
      rowsPanel.add(
              component,
              new LayoutConstraints(
                      index * 2 + 1, 0, 1, 1, 0, 0, Anchor.BASELINE, Fill.NONE,
                      new Insets(0, 0, 0, isLast ? 0 : 10)));
    }
    // Filler in column 2n (6 for three rows) takes all extra width through weightx 1, keeping the
    // rows packed to the left.
    rowsPanel.add(new JLabel(), new LayoutConstraints(labels.size() * 2, 0, 1, 1, 1, 0, Anchor.BASELINE, Fill.NONE));
  }

  public final void addRow(@NotNull String name, @NotNull JComponent rowComponent) {
    if (rowsPanel.getComponentCount() != 0) {
      Asserts.fail();
    }
    labels.add(name);
    components.add(rowComponent);
  }

  public final void addValueRow(@NotNull String name,
                                @NotNull SnapshotDatabase telemetry,
                                @NotNull TelemetryValueProvider extractor) {
    addRow(name, new TelemetryValueLabel(this, telemetry, extractor));
  }

  public final void addSupplierRow(@NotNull String name,
                                   @NotNull SnapshotDatabase telemetry,
                                   @NotNull Supplier<String> extractor) {
    // The supplier ignores the record index, so the same text is shown for whatever record is
    // asked for.
    addValueRow(name, telemetry, recordIndex -> extractor.get());
  }
}
