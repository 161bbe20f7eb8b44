/*
 * Specializes the tree table for the stack view. It keeps a back reference to the owning view,
 * uses search scope ALL with no narrowing as its default settings, and adds only a separator to
 * the action group it receives.
 */
package com.alvero.ui.timeline;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;
import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.NarrowMode;
import com.alvero.treetable.NarrowingOptions;
import com.alvero.treetable.SearchScope;
import com.alvero.treetable.TreeTable;

class StackTraceTree extends TreeTable<StackNode> {

  final StackTraceView owner;

  public StackTraceTree(final StackTraceView owner, final FilteredTreeModel model, String id, String methodId, ExportName name) {
    super(model, id, methodId, name);
    this.owner = owner;
  }

  @Override
  protected NarrowingOptions createDefaultSettings() {
    // A new options object is built on each call and becomes the tree's default narrowing setting.
    NarrowingOptions options = new NarrowingOptions(SearchScope.ALL, NarrowMode.DO_NOT_NARROW_DOWN);
    if(options == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return options;
  }

  @Override
  protected void validateSource(final ActionGroup<UiContext> properties) {
    if(properties == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // This method checks nothing; it only appends a separator to the given group.
    properties.addSeparator();
  }

}
