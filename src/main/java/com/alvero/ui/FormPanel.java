/*
 * Two-column GridBagLayout form with an optional title and separator in rows 0 and 1. Each added
 * row puts a right-aligned label in column 0 and a horizontally filling component in column 1 at
 * nextRow. A single invisible spacer label is moved below the last row each time; its vertical
 * weight of 1 pushes all rows to the top. alignAll links several panels and sets every spacer's
 * preferred width to the widest label among them, so their label columns line up.
 */
package com.alvero.ui;

import com.alvero.deadlock.Formats;
import com.alvero.util.ArrayUtil;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class FormPanel extends JPanel {
  private final String title;
  private final ArrayList<JLabel> labels;
  private final JLabel spacer;
  /**
   * Null until alignAll runs; afterwards every linked panel holds the same array.
   */
  private FormPanel[] linkedPanels;
  /**
   * Starts at 3, so rows 0 and 1 are left for the title and separator; they stay empty when there
   * is no title.
   */
  private int nextRow;

  public FormPanel(String string) {
    super(new GridBagLayout());
    this.title = string;
    if (string != null) {
      this.add(new StyledLabel(string), new LayoutConstraints(0, 0, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.NONE, new Insets(0, 0, 3, 0)));
      this.add(new LineSeparator(), new LayoutConstraints(0, 1, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 0, 15, 0)));
    }
    this.labels = new ArrayList<>();
    this.spacer = new JLabel();
    this.nextRow = 3;
  }

  public String getTitle() {
    return this.title;
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // JPanel's constructor calls updateUI before the fields are set, so this null check also
    // guards construction. After linking, a look-and-feel change re-measures the labels.
    if (this.linkedPanels != null) {
      this.alignLabels();
    }
  }

  /**
   * Folds a running maximum, so panels can be chained: with label widths 80 and 120 in one panel
   * and 150 in another, 0 becomes 120 and then 150.
   */
  private int computeMaxLabelWidth(int n) {
    int maxWidth = n;
    for (int i = 0; i < this.labels.size(); ++i) {
      JLabel jLabel = this.labels.get(i);
      maxWidth = Math.max(maxWidth, jLabel.getUI().getPreferredSize(jLabel).width);
    }
    return maxWidth;
  }

  public JLabel addLabel(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Returns a value label that starts with Formats' unknown placeholder text, for the caller to
    // update later.
    JLabel jLabel = new JLabel(Formats.orUnknown(null));
    this.addLabeledRow(string, jLabel);
    return jLabel;
  }

  public void addField(String string, JComponent jComponent) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (jComponent == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.addLabeledRow(string, jComponent);
  }

  private void addLabeledRow(String string, JComponent jComponent) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (jComponent == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    JLabel jLabel = new JLabel(string);
    this.labels.add(jLabel);
    this.add(jLabel, new LayoutConstraints(0, this.nextRow, 1, 1, 0.0, 0.0, Anchor.EAST, Fill.NONE, new Insets(0, 10, 3, 10)));
    this.add(jComponent, new LayoutConstraints(1, this.nextRow, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 10, 3, 10)));
    ++this.nextRow;
    // the spacer is moved below the last row to take up the remaining height
    this.add(this.spacer, new LayoutConstraints(0, this.nextRow, 1, 1, 0.0, 1.0, Anchor.EAST, Fill.NONE, new Insets(0, 10, 3, 10)));
    SwingUtils.stringStore.put(jComponent, string);
  }

  public void addFullRow(JComponent jComponent) {
    if (jComponent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Spans both columns and is not added to labels, so it does not affect the aligned label
    // width.
    this.add(jComponent, new LayoutConstraints(0, this.nextRow, 2, 1, 0.0, 0.0, Anchor.EAST, Fill.HORIZONTAL, new Insets(0, 10, 3, 10)));
    ++this.nextRow;
    this.add(this.spacer, new LayoutConstraints(0, this.nextRow, 1, 1, 0.0, 1.0, Anchor.EAST, Fill.NONE, new Insets(0, 10, 3, 10)));
  }

  /**
   * Measures every linked panel before setting any spacer, so each panel gets the same width. The
   * spacer sits in column 0, which forces that column to at least the widest label.
   */
  private void alignLabels() {
    int maxWidth = 0;
    FormPanel[] formPanelArray = this.linkedPanels;
    int count = formPanelArray.length;
    for (int i = 0; i < count; ++i) {
      FormPanel formPanel = formPanelArray[i];
      maxWidth = formPanel.computeMaxLabelWidth(maxWidth);
    }
    formPanelArray = this.linkedPanels;
    count = formPanelArray.length;
    for (int i = 0; i < count; ++i) {
      FormPanel formPanel = formPanelArray[i];
      formPanel.spacer.setPreferredSize(new Dimension(maxWidth, 1));
    }
  }

  public static void alignAll(FormPanel ... formPanelArray) {
    if (formPanelArray == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    FormPanel[] formPanelArray2 = ArrayUtil.copyOf(formPanelArray);
    int n = formPanelArray2.length;
    for (int i = 0; i < n; ++i) {
      FormPanel formPanel = formPanelArray2[i];
      formPanel.linkedPanels = formPanelArray2;
    }
    // Starting from the first panel is enough because every panel shares the same linked array.
    formPanelArray2[0].alignLabels();
  }
}
