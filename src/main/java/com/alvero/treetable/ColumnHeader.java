/*
 * Table header for a TreeTable that draws every column with one shared HeaderCellRenderer, keeps
 * the sort state and sorts on a plain click. setSortColumn writes sortModel and sortedColumn. The
 * renderer reads them to pick the arrow, and processMouseEvent reads them to pick the next
 * direction. processMouseEvent records the column on press and sorts on release only if the drag
 * distance tracked during motion stayed at zero. setTable creates the ButtonPopup; it and the
 * popups from addPopup are refreshed during column drags.
 */
package com.alvero.treetable;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntMap;
import com.alvero.ui.BlankIcon;
import com.alvero.ui.Spacing;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;


import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public final class ColumnHeader<T> extends JTableHeader {
  /**
   * Drawn on unsorted columns in the slot where the sorted column shows its arrow.
   */
  static final BlankIcon BLANK_ICON = new BlankIcon(9);
  /**
   * Padding around the button panel. ButtonPopup uses it for placement and minimum width, and
   * HeaderCellRenderer uses it for size and label position.
   */
  static final Insets cellPadding = new Insets(1, 2, 1, 2);
  /**
   * Margins around the label text, used by HeaderCellRenderer both when measuring and when
   * painting.
   */
  static final Insets headerInsets = new Insets(2, Spacing.lineHeight.pixels, 2, Spacing.lineHeight.pixels + 1);

  final TreeTable<T> table;

  /**
   * Last direction for each model column, 1 or -1. Entries stay after another column becomes
   * sorted, so a later click can restore that column's direction.
   */
  final IntCounterMap sortModel = new IntCounterMap();
  int sortedColumn = -1;

  private int pressedModelColumn;
  private int pressedViewColumn;
  private boolean popupTrigger;
  /**
   * Largest absolute drag distance since the last press; the press resets it to -1.
   */
  private int maxDragDistance;

  private final IntMap popups = new IntMap<>();

  /**
   * Null until setTable runs; before that, isPopupShowing and getPopupBounds reach Asserts.fail.
   */
  ButtonPopup buttonPopup;
  HeaderCellRenderer headerRenderer;
  final CellRendererPane rendererPane = new CellRendererPane();

  public ColumnHeader(TreeTable<T> table) {
    super(table.getColumnModel());
    if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.table = table;
    this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    this.add(this.rendererPane);
    TooltipManager.getInstance().registerComponent(this);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    headerRenderer = createRenderer();
  }

  @Override
  public void setTable(JTable aTable) {
    super.setTable(aTable);

    // Each table assignment gets a fresh ButtonPopup, which its constructor attaches to view
    // column 0 through detach.
    buttonPopup = new ButtonPopup(this);
  }

  public boolean isPopupShowing() {
    if (buttonPopup == null) {
      Asserts.fail();
    }

    return ((HeaderButtonPanel)buttonPopup.component).isShowing();
  }

  /**
   * @return bounds of button popup, null if invisible.
   */
  public final Rectangle getPopupBounds() {
    if (buttonPopup == null) {
      Asserts.fail();
    }

    JComponent component = buttonPopup.component;
    if (!component.isVisible()) {
      return null;
    }

    return component.getBounds();
  }

  /**
   * @param col view index
   * @return column width required to display header entirely
   */
  public final int getColumnPreferredWidth(int col) {
    int column = table.convertColumnIndexToModel(col);
    String text = table.getDataModel().getColumn(column).name;
    // HeaderCellRenderer ignores the value passed and reads the name itself, so the width includes
    // the button panel when this column hosts it.
    return headerRenderer.getTableCellRendererComponent(table, text, false, false, 0, col).getPreferredSize().width;
  }

  /**
   * Adds popup overlay for specified column.
   * @param popup component to display as overlay
   * @param column model index of column
   */
  public void addPopup(JComponent popup, int column) {
    if (popup == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // A second popup for the same model column reaches Asserts.fail.
    if (popups.containsKey(column)) {
      Asserts.fail();
    }

    HeaderPopup overlay = new HeaderPopup<>(this, popup, column);
    popups.put(column, overlay);
  }

  /**
   * @param col model index
   * @return rectangle within header, encompassing entire header
   */
  public final Rectangle getColumnHeaderRect(int col) {
    int index = table.convertColumnIndexToView(col);
    if (index == -1) {
      // A hidden column yields an empty rectangle, which HeaderPopup.isActive treats as inactive.
      Rectangle rectangle = new Rectangle(0, 0, 0, 0);
      if (rectangle != null) {
        return rectangle;
      }
    }
    else {
      Rectangle rect = getHeaderRect(index);

      TableColumn dragged = getDraggedColumn();
      if (dragged != null && dragged.getModelIndex() == col) {
        // While a column is dragged, its rectangle follows the drag: header x 200 with distance
        // -30 gives 170.
        rect.x += getDraggedDistance();
      }

      if (rect != null) {
        return rect;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  /**
   * @return header rectangle of the tree column
   */
  public final Rectangle getSelectedColumnRect() {
    return getColumnHeaderRect(table.getTreeColumn());
  }

  /**
   * Sets sort column and direction
   */
  public final void setSortColumn(int column, boolean ascending) {
    this.sortedColumn = column;
    // The direction is remembered per column, and the repaint lets the renderer draw the new
    // arrow.
    this.sortModel.put(sortedColumn, ascending ? 1 : -1);
    repaint();
  }

  private HeaderCellRenderer createRenderer() {
    LookAndFeel2 laf = LookAndFeel2.current();
    // BRIGHT and DARK paint without a delegate. MAC_NATIVE and SYSTEM_COLORS wrap the default
    // header renderer. Any other value throws.
    if (laf == LookAndFeel2.BRIGHT || laf == LookAndFeel2.DARK) {
      HeaderCellRenderer headerCellRenderer = new HeaderCellRenderer(this, null);
      if (headerCellRenderer != null) {
        return headerCellRenderer;
      }
    }
    else if (laf == LookAndFeel2.MAC_NATIVE || laf == LookAndFeel2.SYSTEM_COLORS) {
      HeaderCellRenderer headerCellRenderer = new HeaderCellRenderer(this, getDefaultRenderer());
      if (headerCellRenderer != null) {
        return headerCellRenderer;
      }
    }
    else {
      throw new UnexpectedValueException(laf);
    }

    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public final void columnAdded(TableColumnModelEvent e) {
    super.columnAdded(e);

    columnModel.getColumn(e.getToIndex()).setHeaderRenderer(headerRenderer);

    // Columns can arrive before setTable creates the button popup. detach moves the popup only if
    // its column is no longer visible.
    if (buttonPopup != null) {
      buttonPopup.detach();
    }
  }

  @Override
  public final void columnRemoved(TableColumnModelEvent e) {
    super.columnRemoved(e);

    if (buttonPopup != null) {
      buttonPopup.detach();
    }
  }

  @Override
  public String getToolTipText(MouseEvent event) {
    final int col = columnAtPoint(event.getPoint());

    if (col == -1) {
      return null;
    }
    final int column = table.convertColumnIndexToModel(col);
    return table.getDataModel().getColumn(column).description;
  }

  private void updateMaxDragDistance() {
    // Taking the maximum means a drag that returns to its starting point still counts as a drag.
    maxDragDistance = Math.max(maxDragDistance, Math.abs(getDraggedDistance()));
  }

  @Override
  protected void processMouseMotionEvent(MouseEvent e) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (e.getID() == MouseEvent.MOUSE_DRAGGED && draggedColumn != null) {
      updateMaxDragDistance();
    }
    super.processMouseMotionEvent(e);
  }

  // sorts only when the mouse is pressed and released on the same column without dragging
  @Override
  protected void processMouseEvent(MouseEvent e) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The finally block hands every event to JTableHeader, including those that take the early
    // returns, so its own column dragging and resizing keep working.
    try {
      if (e.getButton() != MouseEvent.BUTTON1) {
        return;
      }

      switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
          popupTrigger = e.isPopupTrigger();
          maxDragDistance = -1;
          pressedViewColumn = columnAtPoint(e.getPoint());

          if (pressedViewColumn == -1) {
            return;
          }

          pressedModelColumn = table.convertColumnIndexToModel(pressedViewColumn);
          return;

        case MouseEvent.MOUSE_RELEASED:
          if (popupTrigger || e.isPopupTrigger()) { // popup trigger depends on platform: it may come on press or on release
            return;
          }

          // This runs before the super call in finally, while the header still holds the column
          // dragged since the press. A release with no dragged column does not sort.
          if (getDraggedColumn() == null) {
            return;
          }

          updateMaxDragDistance();
          // Any drag cancels the sort. The -1 set on press becomes 0 on the update just above when
          // no motion occurred.
          if (maxDragDistance > 0) {
            return;
          }

          int releasedViewColumn = columnAtPoint(e.getPoint());

          if (releasedViewColumn == -1) {
            return;
          }

          int releasedModelColumn = table.convertColumnIndexToModel(releasedViewColumn);
          if (pressedModelColumn != releasedModelColumn) {
            return;
          }

          // Both the model index and the view index must match those recorded on press.
          if (pressedViewColumn == releasedViewColumn) {
            FilteredTreeModel treeModel = table.getDataModel();
            if (treeModel.getColumn(pressedModelColumn).getComparator() != null) {
              boolean normal;

              // When switching columns, normal is true if nothing was sorted, if this column was
              // last sorted with 1, or if its sortOrder is 1. A column last sorted with -1 whose
              // sortOrder is not 1 gets false.
              if (sortedColumn != pressedModelColumn) {
                boolean reverseSupported = sortModel.get(pressedModelColumn) == 1
                    || treeModel.getColumn(pressedModelColumn).sortOrder == 1;

                normal = sortedColumn == -1 || reverseSupported;
              }
              else {
                // Clicking the sorted column again flips it: a last direction of 1 gives false,
                // anything else gives true.
                normal = sortModel.get(sortedColumn) != 1;
              }

              table.sortBy(pressedModelColumn, normal);
            }
          }

          return;

        default:
          Assertions.ignore();
      }
    }
    finally {
      super.processMouseEvent(e);
    }
  }

  @Override
  public void setDraggedDistance(int distance) {
    TableColumn draggedColumn = getDraggedColumn();

    // The dragged column's own popup and the button popup are refreshed so they track the moving
    // column.
    if (draggedColumn != null) {
      int model = draggedColumn.getModelIndex();

      HeaderPopup overlay = (HeaderPopup)popups.get(model);
      if (overlay != null) {
        overlay.refresh();
      }

      if (buttonPopup != null) {
        buttonPopup.refresh();
      }
    }

    super.setDraggedDistance(distance);
  }

  public void setHeaderHeight(int height) {
    Dimension size = getPreferredSize();
    setPreferredSize(new Dimension(size.width, height));
  }

  /**
   * A column can be hidden when it is resizable and is not the tree column. ConfigureColumnsAction
   * uses this test to enable itself and to choose its content.
   */
  final boolean hasHideableColumns() {
    FilteredTreeModel model = table.getDataModel();
    int count = model.getColumnCount();
    int treeColumn = table.getTreeColumn();

    for (int i = 0; i < count; i++) {
      if (model.getColumn(i).resizable && i != treeColumn) {
        return true;
      }
    }

    return false;
  }
}
