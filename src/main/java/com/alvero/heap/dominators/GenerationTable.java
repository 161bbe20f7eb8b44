/*
 * Tree table for the generations view that keeps a reference to its panel and lets several rows be
 * selected at once.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

class GenerationTable extends TreeTable<ObjectRecord> {
  final GenerationsPanel owner;

  GenerationTable(GenerationsPanel owner, FilteredTreeModel objectTreeModel, String name,
      String emptyText, ExportName exportName) {
    super(objectTreeModel, name, emptyText, exportName);
    this.owner = owner;
  }

  @Override
  protected boolean isMultiSelect() {
    return true;
  }
}
