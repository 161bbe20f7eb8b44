/*
 * Mouse handling for ThemedTableUI tables. A press selects the cell under the pointer, first
 * trying to start editing there. When editing starts, the event goes on to the deepest component
 * of the new editor. A drag forwards to that editor and extends the selection. A release forwards,
 * forgets the editor and ends the selection-adjusting state. When the press was consumed, the
 * release does the selection instead.
 */
package com.alvero.ui.laf;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public final class TableMouseHandler implements MouseInputListener {
  final ThemedTableUI tableUi;

  /**
   * Editor component of the table's current editor.
   */
  private Component editorComponent;

  /**
   * True only when the last press was not consumed and went through selectCell. mouseReleased uses
   * it to choose between finishing that gesture and selecting on release.
   */
  private boolean pressed;

  public TableMouseHandler(ThemedTableUI tableUi) {
    this.tableUi = tableUi;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    // Empty
  }

  /**
   * Extracts an editor component that represents table's current cell editor.
   */
  private void updateEditorComponent(MouseEvent e) {
    Component newEditorComponent = tableUi.getTable().getEditorComponent();

    Point deepPoint = e.getPoint();
    // The point is converted from table coordinates to editor coordinates, then the deepest child
    // at that point is chosen, so a nested control inside the editor receives the event.
    Point localPoint = SwingUtilities.convertPoint(tableUi.getTable(), deepPoint, newEditorComponent);
    editorComponent = SwingUtilities.getDeepestComponentAt(newEditorComponent, localPoint.x, localPoint.y);
  }

  /**
   * Passes the event to current table's editor (tracked by {@link #updateEditorComponent} method).
   */
  private void forwardToEditor(MouseEvent e) {
    // Forwarding happens only while the table is still editing, so a stale editorComponent from an
    // editor that has already stopped gets nothing.
    if (editorComponent != null && tableUi.getTable().isEditing()) {
      MouseEvent forwardedEvent = SwingUtilities.convertMouseEvent(tableUi.getTable(), e, editorComponent);
      editorComponent.dispatchEvent(forwardedEvent);
    }
  }

  private void setSelectionAdjusting(boolean on) {
    // Both the row and column selection models are flagged, so their listeners can wait for the
    // final value of the gesture.
    tableUi.getTable().getSelectionModel().setValueIsAdjusting(on);
    tableUi.getTable().getColumnModel().getSelectionModel().setValueIsAdjusting(on);
  }

  private boolean isIgnored(MouseEvent e) {
    // If the event is consumed or the table is disabled, do not interact with selection.
    return e.isConsumed() || !tableUi.getTable().isEnabled();
  }

  @Override
  public final void mousePressed(MouseEvent e) {
    // A consumed press leaves pressed false, so the following release calls selectCell itself.
    if (e.isConsumed()) {
      pressed = false;
    }
    else {
      pressed = true;
      selectCell(e);
    }
  }

  final void selectCell(MouseEvent e) {
    if (isIgnored(e)) return;

    Point location = e.getPoint();
    int row = tableUi.getTable().rowAtPoint(location);
    int column = tableUi.getTable().columnAtPoint(location);

    // rowAtPoint and columnAtPoint give -1 outside any cell, for example below the last row, and
    // nothing is selected then.
    if (column == -1 || row == -1) {
      return;
    }

    // editCellAt returns true when editing starts, which makes the new editor component available.
    if (tableUi.getTable().editCellAt(row, column, e)) {
      // editingXxx fields now point to freshly created editor
      updateEditorComponent(e);
      forwardToEditor(e);
    }
    else if (tableUi.getTable().isRequestFocusEnabled()) {
      tableUi.getTable().requestFocus();
    }

    CellEditor cellEditor = tableUi.getTable().getCellEditor();
    if (cellEditor == null || cellEditor.shouldSelectCell(e)) {
      // Adjusting is true when called from a press, and mouseReleased later clears it. From a
      // release the ID differs, so it is set false at once.
      setSelectionAdjusting(e.getID() == MouseEvent.MOUSE_PRESSED);
      // Ctrl toggles the cell and Shift extends from the anchor, following JTable.changeSelection.
      tableUi.getTable().changeSelection(row, column, e.isControlDown(), e.isShiftDown());
    }
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
    if (pressed) {
      if (isIgnored(e)) return;
      forwardToEditor(e);
      // Cleared so that a later drag has no editor to forward to until the next press finds one.
      editorComponent = null;
      setSelectionAdjusting(false);
    }
    else {
      selectCell(e);
    }
  }

  @Override
  public final void mouseEntered(MouseEvent e) {
    // Empty
  }

  @Override
  public final void mouseExited(MouseEvent e) {
    // Empty
  }

  @Override
  public final void mouseMoved(MouseEvent e) {
    // Empty
  }

  @Override
  public final void mouseDragged(MouseEvent e) {
    if (isIgnored(e)) return;

    forwardToEditor(e);

    CellEditor cellEditor = tableUi.getTable().getCellEditor();
    if (cellEditor != null) {
      // The editor can veto selection during a drag through shouldSelectCell.
      if (!cellEditor.shouldSelectCell(e)) {
        return;
      }
    }

    Point location = e.getPoint();
    int row = tableUi.getTable().rowAtPoint(location);
    int column = tableUi.getTable().columnAtPoint(location);

    if (column == -1 || row == -1) {
      return;
    }

    // Toggle is false and extend is true, so the selection stretches from the anchor to the cell
    // under the pointer.
    tableUi.getTable().changeSelection(row, column, false, true);
  }
}
