/*
 * Supplies the tree-table model for the process list. Its root rows are an AttachNode array that
 * is swapped as a whole under the model's lock. Each node supplies its own children, given this
 * model, and its path is used as its path component. The constructor defines four columns: Name,
 * CPU, User and PID. Rows that are not ProcessNode instances get a fixed placeholder sort value in
 * each of the CPU, User and PID columns.
 */
package com.alvero.attach.ui;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Assertions;
import com.alvero.util.Result;

import java.util.ArrayList;

final class ProcessTableModel extends FilteredTreeModel {
  private final HideDevToolsFilter filter;
  /**
   * Starts as the shared empty array, so getNodes never returns null before setNodes is called.
   */
  private AttachNode[] rows = AttachNode.EMPTY_CHILDREN;

  //region Wiring
  public HideDevToolsFilter getRootNode() {
    HideDevToolsFilter result = filter;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public Object getNodeName(AttachNode node) {
    if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String path = node.getPath();
    if (path == null) throw new IllegalStateException("Method must not return null");
    return path;
  }

  /**
   * Synchronized together with setNodes, so a reader gets either the old array or the new one and
   * never a partial update.
   */
  protected synchronized AttachNode[] getNodes() {
    AttachNode[] result = rows;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  protected AttachNode[] getChildren(AttachNode node) {
    if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    AttachNode[] result = node.getChildren(this);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Replaces the whole root array; null is rejected so the getRoots contract holds.
   */
  protected synchronized void setNodes(AttachNode[] nodes) {
    if (nodes == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    rows = nodes;
  }

  @Override
  protected Object[] getRoots() {
    AttachNode[] result = getNodes();
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public Object toPathComponent(Object userObject) {
    if (userObject == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The cast assumes every user object in this model is an AttachNode; any other type fails with
    // ClassCastException.
    Object result = getNodeName((AttachNode) userObject);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  protected Object[] computeChildren(Object userObject) {
    if (userObject == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Object[] result = getChildren((AttachNode) userObject);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
  //endregion


  public ProcessTableModel() {
    super(AttachNode.EMPTY_CHILDREN);
    filter = new HideDevToolsFilter();

    ArrayList<ColumnDefinition> list = new ArrayList<>();
    {
      list.add(new ColumnDefinition("Name", new NodeComparator(this, null), new NodeClearer(this, null)));
    }
    {
      // CPU orders by ProcessNode rank. The null argument is cast to Result to select that getRank
      // overload, and every non-process row ranks -1.
      ColumnDefinition column = new ColumnDefinition("CPU", (h1, h2) -> Assertions.compare(
          h1 instanceof ProcessNode ? ((ProcessNode) h1).getRank((Result) null) : -1,
          h2 instanceof ProcessNode ? ((ProcessNode) h2).getRank((Result) null) : -1),
          new ConnectionCounter(this), "Process CPU usage");
      list.add(column);
    }
    {
      // User compares the process user names; rows that are not processes, and processes with no
      // known user, both compare as null.
      ColumnDefinition column = new ColumnDefinition("User", (h1, h2) -> Assertions.compare(
          h1 instanceof ProcessNode ? ((ProcessNode) h1).getProcess().user : null,
          h2 instanceof ProcessNode ? ((ProcessNode) h2).getProcess().user : null),
          new ProcessDetailsUpdater(this, null), "Process user");
      list.add(column);
    }
    {
      // PID compares process ids, with 0 standing in for non-process rows; it is the only column
      // given a sort order, 1.
      list.add(new ColumnDefinition("PID", (h1, h2) -> Assertions.compare(
          h1 instanceof ProcessNode ? ((ProcessNode) h1).getProcess().pid : 0,
          h2 instanceof ProcessNode ? ((ProcessNode) h2).getProcess().pid : 0),
          new PidTextUpdater(this, null), "Process ID").withSortOrder(1));
    }
    setColumns(list, 0);
  }
}
