/*
 * Static helpers that build GridBagLayout panels. They cover a radio-button grid with aligned
 * columns of components, a label placed above a component, and a text label with a status icon.
 * The insets helpers return a new Insets with 7-pixel margins on each call, so changing one never
 * affects another.
 */
package com.alvero.ui;

import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class GridLayoutUtils {

  /**
   * Column 0 holds the buttons, and each entry adds a separator column and a content column. With
   * 2 buttons and 1 entry, rowCount is 5 and columnCount is 3. Column 0 gets an empty label at row
   * 0, separators at rows 1 and 3, and buttons at rows 2 and 4. Column 1 gets a separator spanning
   * rows 0 to 4. Column 2 gets the entry label at row 0 and components at rows 2 and 4.
   */
  public static JComponent createRadioGrid(JRadioButton[] buttons, RadioGroupEntry... entries) {
    if (buttons == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (entries == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      JRadioButton[] buttonsCopy = ArrayUtil.copyOf(buttons);
      Asserts.arrayFilled(entries);
      // Two rows per button, one for the separator and one for the button, plus the header row.
      int rowCount = buttonsCopy.length * 2 + 1;
      int columnCount = entries.length * 2 + 1;
      JPanel panel = new JPanel(new GridBagLayout());
      int column = 0;
      int row = 0;
      // The empty header cell lines row 0 up with the entry labels above each content column.
      panel.add(new JLabel(), new LayoutConstraints(column, row++, 1, 1, 0.0D, 0.0D, Anchor.CENTER, Fill.NONE));

      // First column: one radio button per row, separated by horizontal lines
      for (JRadioButton button : buttonsCopy) {
        // This separator spans all columns, drawing a full-width line above each button row.
        panel.add(new LineSeparator(), new LayoutConstraints(column, row++, columnCount, 1, 0.0D, 0.0D,
            Anchor.CENTER, Fill.HORIZONTAL));
        panel.add(button, new LayoutConstraints(column, row++, 1, 1, 0.0D, 0.0D, Anchor.CENTER, Fill.BOTH,
            standardInsets()));
      }

      // Each entry adds a vertical separator and a column of components aligned with the buttons
      for (RadioGroupEntry entry : entries) {
        // Column advances twice per entry, so entry k (counting from 0) puts its separator in
        // column 2k+1 and its content in column 2k+2.
        column++;
        panel.add(new VerticalSeparator(), new LayoutConstraints(column, 0, 1, rowCount, 0.0D, 0.0D,
            Anchor.CENTER, Fill.VERTICAL));
        // Restarting at row 0 puts component i at row 2i+2, the same row as button i.
        int entryRow = 0;
        column++;
        panel.add(SwingUtil.label(entry.label), new LayoutConstraints(column, entryRow++, 1, 1, 0.0D, 0.0D,
            Anchor.CENTER, Fill.NONE, standardInsets()));
        JComponent[] components = entry.components;
        // Each entry must supply exactly one component per button, or its rows would no longer
        // match the buttons.
        if (components.length != buttonsCopy.length) {
          Asserts.fail();
        }

        for (JComponent component : components) {
          panel.add(new LineSeparator(), new LayoutConstraints(column, entryRow++, 1, 1, 1.0D, 0.0D,
              Anchor.CENTER, Fill.VERTICAL));
          // Weight 1.0 gives extra space to the entry columns, while the button column keeps
          // weight 0.
          panel.add(component, new LayoutConstraints(column, entryRow++, 1, 1, 1.0D, 1.0D, Anchor.CENTER,
              Fill.BOTH));
        }
      }

      // The closing line starts at column 0, spans the full width and sits below every button row.
      panel.add(new LineSeparator(), new LayoutConstraints(0, rowCount + 1, columnCount, 1, 0.0D, 0.0D,
          Anchor.CENTER, Fill.HORIZONTAL));
      if (panel == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return panel;
      }
    }
  }

  public static Insets standardInsets() {
    Insets insets = new Insets(7, 7, 7, 7);
    if (insets == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return insets;
    }
  }

  /**
   * A zero top inset under a label that has a 7-pixel bottom inset leaves a 7-pixel gap, not 14.
   */
  public static Insets noTopInsets() {
    Insets insets = new Insets(0, 7, 7, 7);
    if (insets == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return insets;
    }
  }

  public static Insets noBottomInsets() {
    Insets insets = new Insets(7, 7, 0, 7);
    if (insets == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return insets;
    }
  }

  /**
   * The label fills row 0 horizontally. A null component is allowed and gives a panel with the
   * label alone.
   */
  public static JComponent labeledRow(String text, JComponent component) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      JLabel label = SwingUtil.label(text);
      JPanel panel = new JPanel(new GridBagLayout());
      panel.add(label, new LayoutConstraints(0, 0, 1, 1, 1.0D, 0.0D, Anchor.NORTHWEST, Fill.HORIZONTAL,
          standardInsets()));
      if (component != null) {
        panel.add(component, new LayoutConstraints(0, 1, 1, 1, 0.0D, 0.0D, Anchor.NORTHWEST, Fill.NONE,
            noTopInsets()));
      }

      if (panel == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return panel;
      }
    }
  }

  /**
   * Shorthand for iconLabel with the YES mark and text "Yes", or the NO mark and text "No".
   */
  public static JComponent yesNoIcon(boolean yes) {
    JComponent component = yes ? iconLabel(StatusMark.YES, "Yes")
        : iconLabel(StatusMark.NO, "No");
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return component;
    }
  }

  public static JComponent iconLabel(StatusMark mark, String text) {
    if (mark == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (text == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      // The icon comes from the mark, and the text stays beside it in a single cell that stretches
      // horizontally.
      JLabel label = SwingUtil.label(text);
      label.setIcon(mark.icon);
      JPanel panel = new JPanel(new GridBagLayout());
      panel.add(label, new LayoutConstraints(0, 0, 1, 1, 1.0D, 0.0D, Anchor.NORTHWEST, Fill.HORIZONTAL,
          standardInsets()));
      if (panel == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return panel;
      }
    }
  }

}
