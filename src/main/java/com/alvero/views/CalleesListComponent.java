/*
 * Method list panel for the callees view that gives the probe's EventRef as its root filter. The
 * EventRef is needed before this class's fields are assigned. withRootFilter therefore stores it
 * in a static field while the super call's arguments are evaluated, and createRootFilter reads
 * that field while view is still unset. Every construction overwrites the static field, which all
 * instances share.
 */
package com.alvero.views;

import com.alvero.n.actions.ActionGroup;
import com.alvero.export.ExportName;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.calltree.CallTreeFilter;
import com.alvero.calltree.MethodListPanel;
import com.alvero.ui.CostType;
import com.alvero.ui.HelpHint;

class CalleesListComponent extends MethodListPanel {
  final CalleesListView view;
  final EventRef callTree;

  CalleesListComponent(final CalleesListView view, final SnapshotDatabase session, final CostType filter, final ProfileMetric[] metrics, final CallTreeFilter sourceFilter, final SnapshotObject classes, final String key, final ExportName exportName, final ActionGroup settings, final HelpHint source, final String title, final boolean usePackagesByDefault, final EventRef callTree) {
    super(session, filter, metrics, withRootFilter(sourceFilter, callTree), classes, key, exportName, settings, source, title, usePackagesByDefault);
    this.view = view;
    this.callTree = callTree;
  }

  /** The EventRef for createRootFilter, which the super constructor calls before callTree is set. */
  private static EventRef pendingRootFilter;

  /**
   * Evaluated as an argument of the super call, so the value is stored before the super
   * constructor body runs; it returns the filter unchanged.
   */
  private static CallTreeFilter withRootFilter(final CallTreeFilter sourceFilter, final EventRef callTree) {
    pendingRootFilter = callTree;
    return sourceFilter;
  }

  protected EventRef createRootFilter() {
    // During the super constructor view is still null, so the stored value is used; afterwards the
    // instance's own callTree is returned.
    return view == null ? pendingRootFilter : callTree;
  }
}
