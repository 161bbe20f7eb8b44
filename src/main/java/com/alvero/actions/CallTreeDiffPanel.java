/*
 * Sidebar item that, when its content is requested, builds a CallTreeView2 over a snapshot
 * comparison from the snapshot, metric array, action group and CostType given at construction.
 */
package com.alvero.actions;

import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.CostType;
import com.alvero.n.actions.ActionGroup;
import com.alvero.calltree.CallTreeView2;
import com.alvero.export.ExportName;
import com.alvero.n.sidebar.NamedItem;

import javax.swing.JComponent;

class CallTreeDiffPanel extends NamedItem {

  private final SnapshotDatabase snapshot;

  /**
   * Holds the array passed in as indexes; it is stored as given and handed on to the view.
   */
  private final ProfileMetric[] scopes;

  private final ActionGroup actions;

  private final CostType callback;

  public CallTreeDiffPanel(
    SnapshotComparison owner,
    String name,
    SnapshotDatabase snapshot,
    ProfileMetric[] indexes,
    ActionGroup actions,
    CostType callback) {
    super(name);
    this.snapshot = snapshot;
    this.scopes = indexes;
    this.actions = actions;
    this.callback = callback;
  }

  @Override
  public JComponent createContent() {
    // A new view is built on every call. Fixed literals are passed along with the stored fields:
    // "cpu-diff-call-tree", the export name "Snapshot comparison", the CALL_TREE constant and the
    // text "No difference".
    return new CallTreeView2(
      snapshot,
      true,
      scopes,
      null,
      "cpu-diff-call-tree",
      new ExportName("Snapshot comparison"),
      actions,
      CallTreeView2.CALL_TREE,
      "No difference",
      true,
      callback);
  }
}
