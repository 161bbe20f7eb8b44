/*
 * Tree table of the set chooser page. isEnabledByDefault runs the page's ok, which stores the
 * selected set or throws CleanupException when none is selected, and then returns true.
 */
package com.alvero.ui;

import com.alvero.query.filter.Filter;
import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

import org.jetbrains.annotations.NotNull;

class SetChooserPanel extends TreeTable<Filter> {

  @NotNull
  final SetChooserPage page;

  SetChooserPanel(@NotNull SetChooserPage page, @NotNull FilteredTreeModel model, @NotNull String id, @NotNull String rowName, @NotNull ExportName exportName) {
    super(model, id, rowName, exportName);
    this.page = page;
  }

  @Override
  protected boolean isEnabledByDefault() {
    page.ok();
    return true;
  }
}
