/*
 * Renders every header cell from one shared instance. getTableCellRendererComponent stores the row
 * and column and rebuilds the label as sort icon, gap and column name. paintComponent and
 * getPreferredSize then work from that stored state, so they must follow a prepareRendering call.
 * An optional delegate renderer paints the cell beneath the label; without one, the UIManager
 * table-header border is installed. The column hosting the ButtonPopup reserves width for the
 * button panel and pushes the label to its right.
 */
package com.alvero.treetable;

import com.alvero.ui.CellKind;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.VerticalEdgeBorder;
import com.alvero.n.menu.OverlayPane;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class HeaderCellRenderer extends JComponent implements TableCellRenderer {
  private final TableCellRenderer delegate;

  private final RichLabel label = new RichLabel(CellKind.RENDERER);

  /**
   * The cell last prepared. viewColumn and modelColumn stay -1 until the first prepareRendering,
   * and the painting and sizing methods assert against that.
   */
  private int row;
  private int viewColumn = -1;
  private int modelColumn = -1;
  final ColumnHeader header;

  public HeaderCellRenderer(ColumnHeader header, TableCellRenderer delegate) {
    this.header = header;
    this.delegate = delegate;

    updateUI();
  }

  @Override
  public void updateUI() {
    label.updateUI();

    // With a delegate, getCellInsets instead measures the UIManager border against the delegate's
    // component.
    if (delegate == null) {
      Border cellBorder = UIManager.getBorder("TableHeader.cellBorder");
      if (cellBorder != null) {
        setBorder(cellBorder);
      }
    }
    else {
      Assertions.ignore();
    }
  }

  private void prepareRendering(int row, int viewColumn) {
    if (viewColumn < 0) {
      Asserts.fail();
    }

    this.row = row;
    this.viewColumn = viewColumn;
    this.modelColumn = header.table.convertColumnIndexToModel(viewColumn);

    label.clearTotal();

    Icon icon;

    // No arrow unless this is the sorted column. A remembered -1 picks the down icon; any other
    // value picks the up icon.
    if (modelColumn != header.sortedColumn) {
      icon = ColumnHeader.BLANK_ICON;
    }
    else if (header.sortModel.get(modelColumn) == -1) {
      icon = LafTheme.TABLE.sortDownIcon;
    }
    else {
      icon = LafTheme.TABLE.sortUpIcon;
    }

    label.addIcon(icon);
    label.addGap(Spacing.small);

    FilteredTreeModel treeModel = header.table.getDataModel();
    StyledColor color = StyledColor.of(header.getForeground(), Font.PLAIN);
    label.addText(treeModel.getColumn(modelColumn).name, color);

    boolean isDraggedColumn = header.getDraggedColumn() != null && header.getDraggedColumn().getModelIndex() == this.modelColumn;

    // The flags are set on every prepare because the one component is reused across cells. The
    // left flag is set only for the dragged column. The right flag is set for every column except
    // the last in view order, and also for the dragged one.
    VerticalEdgeBorder.leftEdgeTest.set(this, isDraggedColumn);

    boolean testRight = viewColumn != header.table.getColumnCount() - 1 || isDraggedColumn;

    VerticalEdgeBorder.rightEdgeTest.set(this, testRight);
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (viewColumn < 0) {
      Asserts.fail();
    }

    if (modelColumn < 0) {
      Asserts.fail();
    }

    if (delegate != null) {
      // The delegate gets a null value rather than the column name, since the label painted below
      // supplies the text.
      Component component = delegate.getTableCellRendererComponent(header.table, null, false, false, row, viewColumn);
      header.rendererPane.paintComponent(g, component, header, 0, 0, getWidth(), getHeight(), true);
    }

    Dimension labelPreferredSize = label.getPreferredSize();

    int gap = getWidth() - labelPreferredSize.width;
    // Centered with rounding half up, then capped to leave headerInsets.right on the right, then
    // raised to at least headerInsets.left, so the left margin wins in a narrow cell. For example,
    // width 120 and label 60 give gap 60 and x 30.
    int labelX = (int)(gap / 2.0 + 0.5);
    int x = Math.min(labelX, gap - ColumnHeader.headerInsets.right);
    x = Math.max(ColumnHeader.headerInsets.left, x);

    if (header.buttonPopup != null && header.buttonPopup.getOffset() == modelColumn) {
      HeaderButtonPanel panel = (HeaderButtonPanel)header.buttonPopup.component;
      Rectangle panelBounds = panel.getBounds();

      OverlayPane overlayPane = OverlayPane.from(this);
      Rectangle rowBounds = header.buttonPopup.rowBounds(overlayPane, modelColumn);
      // On the button's column, the label starts past the panel's right edge plus padding,
      // measured from the cell's left.
      x = Math.max(panelBounds.x + panelBounds.width - rowBounds.x + ColumnHeader.cellPadding.right, x);
    }

    Insets insets = getCellInsets();
    int freeSpace = getHeight() - labelPreferredSize.height - insets.top - insets.bottom;
    // Example: height 30, label 16 and insets of 1 and 1 give free space 12 and y 7.
    int y = insets.top + (int)(freeSpace / 2.0 + 0.5);

    header.rendererPane.paintComponent(
      g, label, header, x, y, labelPreferredSize.width, labelPreferredSize.height, true
    );
  }

  @Override
  public Dimension getPreferredSize() {
    if (viewColumn < 0) {
      Asserts.fail();
    }

    if (modelColumn < 0) {
      Asserts.fail();
    }

    Dimension labelPreferredSize = label.getPreferredSize();

    int requiredWidth = ColumnHeader.headerInsets.left + labelPreferredSize.width + ColumnHeader.headerInsets.right;
    int requiredHeight = ColumnHeader.headerInsets.top + labelPreferredSize.height + ColumnHeader.headerInsets.bottom;

    boolean buttonExists = header.buttonPopup != null && header.buttonPopup.getOffset() == modelColumn;

    int buttonWidth;
    int buttonHeight;

    if (buttonExists) {
      HeaderButtonPanel panel = (HeaderButtonPanel)header.buttonPopup.component;
      Dimension buttonPreferredSize = panel.getPreferredSize();
      buttonWidth = ColumnHeader.cellPadding.left + buttonPreferredSize.width + ColumnHeader.cellPadding.right;
      buttonHeight = ColumnHeader.cellPadding.top + buttonPreferredSize.height + ColumnHeader.cellPadding.bottom;
    }
    else {
      buttonWidth = 0;
      buttonHeight = 0;
    }

    requiredHeight = Math.max(requiredHeight, buttonHeight);

    int contentWidth;
    int contentHeight;

    Insets cellInsets = getCellInsets();

    if (delegate != null) {
      String name = header.table.getDataModel().getColumn(modelColumn).name;
      Dimension preferredSize = delegate.getTableCellRendererComponent(header.table, name, false, false, row, viewColumn)
        .getPreferredSize();
      contentWidth = preferredSize.width;
      contentHeight = preferredSize.height - cellInsets.top - cellInsets.bottom;
    }
    else {
      contentWidth = 0;
      contentHeight = 0;
    }

    // The button sits beside the content, so its width adds to the larger of the label and
    // delegate widths.
    int resultingWidth = buttonWidth + Math.max(requiredWidth, contentWidth);
    int resultingHeight = Math.max(requiredHeight, contentHeight);

    // Gives the content height the same parity as the button height so their difference halves
    // evenly: a button of 22 with content of 25 becomes 26.
    if (buttonExists && resultingHeight % 2 != buttonHeight % 2) {
      resultingHeight++;
    }

    return new Dimension(resultingWidth, cellInsets.top + resultingHeight + cellInsets.bottom);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object object, boolean selected, boolean focus, int row, int column) {
    prepareRendering(row, column);
    return this;
  }

  public Insets getCellInsets() {
    Insets insets = header.getInsets();

    if (delegate != null) {
      // The sample string only produces a delegate component whose border insets can be measured.
      Component component = delegate.getTableCellRendererComponent(header.table, "W", false, false, 0, 0);

      Border cellBorder = UIManager.getBorder("TableHeader.cellBorder");
      if (cellBorder != null) {
        Insets borderInsets = cellBorder.getBorderInsets(component);

        insets.top += borderInsets.top;
        insets.left += borderInsets.left;
        insets.bottom += borderInsets.bottom;
        insets.right += borderInsets.right;
      }
      else {
        Assertions.ignore();
      }
    }

    return insets;
  }}
