/*
 * Collects components with their grid constraints while tracking a current row and column, then
 * adds them all to a GridBagLayout container. Each add method creates a cell at the current
 * position and advances the column, and placeCell wraps to the next row once a row holds
 * maxColumns cells. Row-spanning adds close the current row both before and after, so the spanning
 * cell sits alone in its row. Components reach a container only when createPanel or addCellsTo
 * runs.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public final class FormBuilder {

  /**
   * Kept in add order, which is the order in which addCellsTo adds the children.
   */
  private final ArrayList<CellConstraints> cells = new ArrayList<>();
  private final int maxColumns;
  /**
   * Left inset given to every cell whose column is not 0, so columns are spaced apart.
   */
  private final int gap;
  private int row;
  private int column;
  private Border border;

  public FormBuilder() {
    // One column with no gap, so every added cell gets its own row.
    this(1, 0);
  }

  public FormBuilder(int maxColumns) {
    this(maxColumns, 0);
  }

  public FormBuilder(int maxColumns, int gap) {
    this.maxColumns = maxColumns;
    this.gap = gap;
  }

  public int getCellCount() {
    return cells.size();
  }

  public void setBorder(Border border) {
    this.border = border;
  }

  public void nextRow() {
    // Does nothing on an empty row, so repeated calls never leave blank rows between cells.
    if (column != 0) {
      column = 0;
      row++;
    }
  }

  public void advanceColumn() {
    // Skips one cell position without adding anything. On a full row it wraps first, so the
    // skipped slot is column 0 of the next row.
    if (column >= maxColumns) {
      nextRow();
    }
    column++;
  }

  public JPanel createPanel() {
    JPanel p = new JPanel(new GridBagLayout());
    addCellsTo(p);
    if (p == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return p;
  }

  public JPanel createTransparentPanel() {
    JPanel p = createPanel();
    p.setOpaque(false);
    if (p == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return p;
  }

  public void addCellsTo(JComponent parent) {
    if (parent == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The constraints only mean something to a GridBagLayout, so any other layout is passed to
    // Asserts.fail.
    if (!(parent.getLayout() instanceof GridBagLayout)) {
      Asserts.fail();
    }
    for (CellConstraints cell : cells) {
      parent.add(cell.component, cell);
    }
    // A null border leaves the parent's existing border as it was.
    if (border != null) {
      parent.setBorder(border);
    }
  }

  private void placeCell(JComponent component, CellConstraints cellConstraints) {
    if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (cellConstraints == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // The cell is recorded now; its component is added to a container only later, in addCellsTo.
    cellConstraints.component = component;
    cells.add(cellConstraints);
    // gridx is already set by the factory method, so only cells after column 0 get the gap. A
    // caller that later calls withInsets replaces the whole Insets, gap included.
    if (cellConstraints.gridx > 0) {
      cellConstraints.insets.left = gap;
    }
    // The factory methods have already done column++, so a full row wraps here, after the cell.
    // For example, with 2 columns the second add leaves column at 2, which moves to column 0 of
    // the next row.
    if (column >= maxColumns) {
      nextRow();
    }
  }

  private CellConstraints newFillCell() {
    // Post-increment: the cell takes the current column, and the builder moves one column to the
    // right.
    CellConstraints cellConstraints =
        new CellConstraints(column++, row, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
    if (cellConstraints == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cellConstraints;
  }

  private CellConstraints newHorizontalCell() {
    CellConstraints cellConstraints =
        new CellConstraints(column++, row, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
    if (cellConstraints == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cellConstraints;
  }

  private CellConstraints newFixedCell() {
    CellConstraints cellConstraints =
        new CellConstraints(column++, row, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE);
    if (cellConstraints == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cellConstraints;
  }

  /**
   * An empty label with horizontal weight 1.0 and no fill, so it takes spare width while showing
   * nothing.
   */
  public CellConstraints addStretchCell() {
    CellConstraints c =
        new CellConstraints(column++, row, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE);
    placeCell(new JLabel(), c);
    return c;
  }

  public CellConstraints addFixed(JComponent child) {
    if (child == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final CellConstraints cell = newFixedCell();
    placeCell(child, cell);
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  public CellConstraints addFixedText(String text) {
    if (text == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final CellConstraints cell = addFixed(SwingUtil.label(text));
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  public CellConstraints addRowSpanning(JComponent child) {
    if (child == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    nextRow();
    // Starts at column 0 because of the nextRow before it and spans maxColumns. The trailing
    // nextRow moves past this row whatever maxColumns is.
    final CellConstraints cell = newFixedCell().withGridWidth(maxColumns);
    placeCell(child, cell);
    nextRow();
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  public CellConstraints addRowSpanningText(String text) {
    if (text == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final CellConstraints cell = addRowSpanning(SwingUtil.label(text));
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  public CellConstraints addHorizontal(JComponent child) {
    if (child == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final CellConstraints cell = newHorizontalCell();
    placeCell(child, cell);
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  public CellConstraints addHorizontalText(String text) {
    if (text == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final CellConstraints cell = addHorizontal(SwingUtil.label(text));
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  public CellConstraints addHorizontalRowSpanning(JComponent child) {
    if (child == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    nextRow();
    final CellConstraints cell = newHorizontalCell().withGridWidth(maxColumns);
    placeCell(child, cell);
    nextRow();
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  public CellConstraints addVertical(JComponent child) {
    if (child == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final CellConstraints cell = newFillCell();
    placeCell(child, cell);
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  public CellConstraints addVerticalRowSpanning(JComponent child) {
    if (child == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    nextRow();
    final CellConstraints cell = newFillCell().withGridWidth(maxColumns);
    placeCell(child, cell);
    nextRow();
    if (cell == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cell;
  }

  public CellConstraints addRowSpacer() {
    nextRow();
    final CellConstraints cell =
        new CellConstraints(0, row++, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE);
    placeCell(new JLabel(), cell.withGridWidth(maxColumns));
    return cell;
  }

  public CellConstraints addBlankRow() {
    nextRow();
    final CellConstraints cell = newFixedCell();
    // A label holding one space keeps the height of a full text line.
    placeCell(new JLabel(" "), cell.withGridWidth(maxColumns));
    nextRow();
    return cell;
  }

  public void addSmallSpacer() {
    nextRow();
    // HalfHeightLabel keeps half the height of its one-space text.
    placeCell(new HalfHeightLabel(this, " "), newFixedCell().withGridWidth(maxColumns));
    nextRow();
  }

  /**
   * True once any cell has vertical weight, for example after addRowSpacer or addVertical; a form
   * without such cells returns false.
   */
  public boolean hasVerticalWeight() {
    for (CellConstraints cell : cells) {
      if (cell.weighty > 0) {
        return true;
      }
    }
    return false;
  }

  // Callers name the adds above in several ways; each alias below is one of them.

  public CellConstraints add(JComponent child) {
    return addFixed(child);
  }

  public CellConstraints addRow(JComponent child) {
    return addRowSpanning(child);
  }

  public CellConstraints addFillRow(JComponent child) {
    return addVertical(child);
  }

  public CellConstraints addGlue() {
    return addStretchCell();
  }

  public JPanel getPanel() {
    // Each call builds a new panel from the same recorded cells.
    return createPanel();
  }

  public JPanel build() {
    return createPanel();
  }
}
