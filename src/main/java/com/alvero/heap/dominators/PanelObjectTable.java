/*
 * Tree table used by AbstractRetainedSizePanel that keeps a reference to its panel and lets
 * several rows be selected at once.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

class PanelObjectTable extends TreeTable<ObjectRecord> {
  final AbstractRetainedSizePanel owner;

  PanelObjectTable(AbstractRetainedSizePanel owner, FilteredTreeModel objectTreeModel, String name,
      String emptyText, ExportName exportName) {
    super(objectTreeModel, name, emptyText, exportName);
    this.owner = owner;
  }

  @Override
  protected boolean isMultiSelect() {
    return true;
  }
}
