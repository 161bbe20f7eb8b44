/*
 * Sidebar item holding the database, method and cost type for one back-trace view. It builds the
 * view only when its content is requested.
 */
package com.alvero.actions;

import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotSource;
import com.alvero.ui.CostType;
import com.alvero.calltree.CallTreeView;
import com.alvero.n.sidebar.NamedItem;

import javax.swing.JComponent;

class BackTracesComponent extends NamedItem {
  final BackTracesAction owner;
  final SnapshotDatabase database;
  final MethodProbe method;
  final CostType kind;

  public BackTracesComponent(BackTracesAction owner, String name, SnapshotDatabase database, MethodProbe method, CostType kind) {
    super(name);
    this.owner = owner;
    this.database = database;
    this.method = method;
    this.kind = kind;
  }

  /**
   * Builds a fresh view from a snapshot source with no config and no hot-spot object. The action
   * in owner is stored but not used here.
   */
  @Override
  public JComponent createContent() {
    CallTreeView view = BackTracesAction.createBackTraces(new SnapshotSource(database, null), method, null, kind);
    return view;
  }
}
