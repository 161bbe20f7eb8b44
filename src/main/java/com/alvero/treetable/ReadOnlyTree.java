/*
 * Configures a JTree for use under a TreeTable. It starts with no model, a hidden root shown with
 * root handles, single selection, and no focus on click. Validation and repaint requests are
 * empty, property-change events are filtered, focus listeners and transfer handling are ignored,
 * and several extra methods throw UnsupportedOperationException. Expansion consults the table's
 * updating flag, and the tree's height always follows the table.
 */
package com.alvero.treetable;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.text.Position;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

final class ReadOnlyTree extends JTree implements SearchComponentUi {
  final TreeTable table;

  public ReadOnlyTree(TreeTable table) {
    // The cast selects the TreeModel constructor, so the tree starts with no model and no rows
    // instead of the sample data that the no-argument JTree constructor supplies.
    super((TreeModel)null);
    this.table = table;
    setRootVisible (false);
    setShowsRootHandles (true);
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    setRequestFocusEnabled(false);
  }

  public void expandPath(TreePath path) {
    // While the table is updating, each expansion is counted in table.pendingExpand before it is
    // performed.
    if (table.isUpdating())
      table.pendingExpand += 1;
    super.expandPath(path);
  }

  /**
   * Returning null switches off JTree's prefix search for key-typed navigation.
   */
  public final TreePath getNextMatch(String prefix, int startingRow, Position.Bias bias) {
    return null;
  }

  public void updateUI() {
    super.updateUI();
    // The table's default font is reapplied after every look-and-feel change, because
    // super.updateUI can reset it.
    TreeTable.applyDefaultFont (this);
  }

  public Enumeration<TreePath> getExpandedDescendants(TreePath parent) {
    // During a table update, returns TreeTable.EMPTY_PATHS instead of walking the expanded
    // descendants.
    return table.isUpdating() ? TreeTable.EMPTY_PATHS : super.getExpandedDescendants(parent);
  }

  public void isActive() {}

  public void refresh() {}

  public void detach() {
    throw new UnsupportedOperationException();
  }

  /**
   * validate, invalidate, revalidate and every repaint overload are empty, so changes to the tree
   * never queue layout or repaint work of their own.
   */
  public final void validate() {}

  public void layoutChildren() {
    throw new UnsupportedOperationException();
  }

  public final void invalidate() {}

  public void revalidate2() {
    throw new UnsupportedOperationException();
  }

  public final void revalidate() {}

  public void paintBackground(Graphics g) { throw new UnsupportedOperationException(); }

  protected void paintBorder(Graphics g) {}

  public void paintForeground(Graphics g) { throw new UnsupportedOperationException(); }

  protected final void paintChildren(Graphics g) {}

  public void updateBorder() { throw new UnsupportedOperationException(); }

  public final void repaint() {}

  public void setBounds2(Rectangle bounds) { throw new UnsupportedOperationException(); }

  public final void repaint(Rectangle r) {}

  public void handleEvent(long when, int type, int flags, int keyCode, int modifiers) {
    throw new UnsupportedOperationException();
  }

  public final void repaint(long tm, int x, int y, int width, int height) {}

  public DropTarget getDropTarget2() { throw new UnsupportedOperationException(); }

  /**
   * Reports no drop target and no transfer handler, and setTransferHandler ignores its argument.
   */
  public DropTarget getDropTarget() { return null; }

  public void addListener(PropertyChangeListener listener) {}

  public void removeListener(PropertyChangeListener listener) {}

  public void setFlags(String key, boolean oldValue, boolean newValue) {}

  public void firePropertyChange2(String propertyName, Object oldValue, Object newValue) {}

  protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    // Only these properties are fired; all others are suppressed
    if ("cellRenderer".equals (propertyName) || "leadSelectionPath".equals (propertyName) || "selectionModel".equals (propertyName) || "model".equals (propertyName))
      super.firePropertyChange (propertyName, oldValue, newValue);
  }

  public void setBounds(int x, int y, int width, int height) {
    // Keeps the requested x and width but forces y to 0 and the height to the table's height.
    // Example: setBounds(5, 40, 100, 20) on a table 600 high gives bounds (5, 0, 100, 600).
    super.setBounds (x, 0, width, table.getHeight());
  }

  public final void addFocusListener(FocusListener l) {}

  public final void removeFocusListener(FocusListener l) {}

  public TransferHandler getTransferHandler() { return null; }

  public final void setTransferHandler(TransferHandler newHandler) {}
}
