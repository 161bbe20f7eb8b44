/*
 * Tree table for the merged-paths panel that keeps a reference to its panel and overrides only the
 * default narrowing settings.
 */
package com.alvero.heap.dominators;

import com.alvero.export.ExportName;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.NarrowMode;
import com.alvero.treetable.NarrowingOptions;
import com.alvero.treetable.SearchScope;
import com.alvero.treetable.TreeTable;

class MergedPathsTable extends TreeTable<ObjectRecord> {
  final MergedPathsPanel panel;

  public MergedPathsTable(MergedPathsPanel panel, FilteredTreeModel model, String id, String noDataDescription, ExportName name) {
    super(model, id, noDataDescription, name);
    this.panel = panel;
  }

  @Override
  protected NarrowingOptions createDefaultSettings() {
    // Narrowing defaults to the EXISTING search scope combined with NARROW_DOWN mode.
    NarrowingOptions result = new NarrowingOptions(SearchScope.EXISTING, NarrowMode.NARROW_DOWN);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
