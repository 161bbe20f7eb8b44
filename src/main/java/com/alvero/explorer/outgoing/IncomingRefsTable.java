/*
 * Tree table for the explorer's incoming-reference views; it keeps its explorer in owner and sets
 * its own default narrowing.
 */
package com.alvero.explorer.outgoing;

import com.alvero.export.ExportName;
import com.alvero.heap.model.Columns;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.NarrowMode;
import com.alvero.treetable.NarrowingOptions;
import com.alvero.treetable.SearchScope;
import com.alvero.treetable.TreeTable;

/**
 * Differs from TreeTable only in its default narrowing options and the stored owner.
 */
class IncomingRefsTable extends TreeTable<Columns> {
  final PathsExplorer owner;

  public IncomingRefsTable(
          PathsExplorer explorer,
          FilteredTreeModel model,
          String id,
          String labelColumnName,
          ExportName exportName
  ) {
    super(model, id, labelColumnName, exportName);
    owner = explorer;
  }

  @Override
  protected NarrowingOptions createDefaultSettings() {
    NarrowingOptions options = new NarrowingOptions(SearchScope.EXISTING, NarrowMode.NARROW_DOWN);
    if (options == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return options;
  }
}
