/*
 * A tree-table row under a connection node that shows an error icon and message, plus a "Fix..."
 * link when the connection has host settings. rename opens the connection dialog on those settings
 * together with the error. The row has no children, sorts against other error rows by message
 * ignoring case and reports order -1; the tree hooks only check their argument before delegating
 * to AttachNode.
 */
package com.alvero.attach.ui;

import com.alvero.j.command.HostSettings;
import com.alvero.ui.IconCache;
import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;

/**
 * Row that shows an error under its owning connection node.
 */
public class ErrorNode extends AttachNode {
  public final ConnectionNode group;
  private final Throwable error;

  public ErrorNode(Throwable error, ConnectionNode group) {
    super();
    // Both arguments are required because paint, getPath and rename read them without checks.
    if (error == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (group == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.error = error;
    this.group = group;
  }

  @Override
  public void rename(String oldName) {
    // Without settings there is nothing to edit, which is also when paint leaves out the link.
    HostSettings connection = group.getConnection();
    if (connection == null) {
      return;
    }
    // The error is handed to the dialog along with the settings; oldName is not used.
    new ConnectionDialog(connection, error).prompt("Edit Connection");
  }

  @Override
  public AttachNode[] getChildren(ProcessTableModel model) {
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // An error row is always a leaf.
    AttachNode[] result = AttachNode.EMPTY_CHILDREN;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public void paint(CellRenderState<? extends AttachNode> ctx, RichLabel label) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (label == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Icon, small gap, then the message in the error colour, so the link, when shown, comes last.
    label.addIcon(Icons.cachedEntry(IconCache.loadIcon("/error.png"), "Error"));
    label.addSpace(Spacing.small);
    label.addText(error.getMessage(), StyledColor.ERROR);
    // The "Fix..." link appears only when rename has settings to edit.
    if (group.getConnection() != null) {
      label.addSpace(Spacing.small);
      label.addText("Fix...", StyledColor.LINK);
    }
  }


  //region Wiring
  @Override
  public String getPath() {
    // Path is the group path plus the message, e.g. "myhost/Connection refused"; a null message
    // becomes the text "null".
    String result = group.getPath() + "/" + error.getMessage();
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public int getOrder() {
    // Every error row reports the same order, -1.
    return -1;
  }

  @Override
  public int compareNodes(AttachNode h1) {
    if (h1 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Error rows are only compared with each other; any other node fails the assertion.
    if (!(h1 instanceof ErrorNode)) Asserts.fail();
    // Case-insensitive by message, so "Timeout" and "timeout" compare equal.
    return error.getMessage().compareToIgnoreCase(((ErrorNode) h1).error.getMessage());
  }

  @Override
  public void onExpand(TreeTable table) {
    if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The table hooks add only the null check and then behave as in AttachNode.
    super.onExpand(table);
  }

  @Override
  public void onDetach(TreeTable table) {
    if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    super.onDetach(table);
  }

  @Override
  public void onAttach(TreeTable table) {
    if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    super.onAttach(table);
  }

  @Override
  public int compareTo(Object that) {
    if (that == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Throws ClassCastException when given something that is not an AttachNode.
    return compareNodes((AttachNode) that);
  }
  //endregion

}
