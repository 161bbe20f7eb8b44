/*
 * Dialog that asks which reachability scopes to compare through a ReachabilityChooser, with its OK
 * button renamed "Compare".
 */
package com.alvero.actions;

import com.alvero.ui.ActionDialog;
import com.alvero.n.allocations.ReachabilityChooser;

class CompareSnapshotPanel extends ActionDialog {

  /**
   * Package-private, so code in this package can read the chosen scopes from it.
   */
  final ReachabilityChooser scopesPanel;

  public CompareSnapshotPanel(SnapshotComparison panel) {
    this.scopesPanel =
        new ReachabilityChooser("compare-snapshot", "Compare objects of these reachability scopes:");
    add(scopesPanel);
    getOkAction().setName("Compare");
  }
}
