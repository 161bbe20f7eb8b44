/*
 * Shows the objects selected in the upper table of a heap snapshot, grouped by web application. It
 * applies when the context has an object group. createComponent writes that group's selection into
 * a new object set of the model and builds a WebApplicationView over the model and that set.
 */
package com.alvero.views;

import com.alvero.heap.dominators.WebApplicationView;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.ViewContext;
import com.alvero.ui.DisplayItem;

import javax.swing.JComponent;

public final class WebApplicationsView extends AbstractView<ViewContext> {
  private final HeapSnapshot model;

  public WebApplicationsView(final HeapSnapshot model) {
    super("Web Applications");
    // Unlike the other heap views, this one rejects a null model at construction.
    if(model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.model = model;
  }

  public boolean isApplicable(final ViewContext ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return ctx.getMemObjectGroup() != null;
  }

  public JComponent createComponent(final ViewContext ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final DisplayItem displayItem = ctx.getMemObjectGroup();
    final SnapshotObject set = model.newObjectSet();
    // The selection has to be copied into the set before the WebApplicationView is built over it.
    displayItem.setSelection(set);
    final WebApplicationView view = new WebApplicationView(model, set);
    if(view == null) throw new IllegalStateException("Method must not return null");
    else return view;
  }

  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  public String getDescription() {
    return "Objects distributed by web application, if applicable";
  }
}
