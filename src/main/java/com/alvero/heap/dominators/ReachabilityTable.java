/*
 * Tree table for the reachability panel that keeps a reference to the panel and always allows
 * several rows to be selected at once.
 */
package com.alvero.heap.dominators;

import com.alvero.export.ExportName;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

class ReachabilityTable extends TreeTable<ObjectRecord> {
  final ReachabilityPanel panel;

  ReachabilityTable(ReachabilityPanel panel, FilteredTreeModel model, String name,
                    String emptyText, ExportName exportName) {
    super(model, name, emptyText, exportName);
    this.panel = panel;
  }

  @Override
  protected boolean isMultiSelect() {
    return true;
  }
}
