/*
 * Shows the modules of the objects selected in the upper table of a heap snapshot. It applies when
 * the context has an object group. createComponent has that group write its selection into a new
 * object set of the snapshot, then builds a ModulesView over the heap and that set.
 */
package com.alvero.views;

import com.alvero.heap.dominators.ModulesView;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.ViewContext;
import com.alvero.ui.DisplayItem;

import javax.swing.JComponent;

public final class DomainsAndModulesView extends AbstractView<ViewContext> {
  /**
   * Not null-checked in the constructor, unlike in WebApplicationsView.
   */
  private final HeapSnapshot heap;

  public DomainsAndModulesView(final HeapSnapshot heap) {
    super("Domains and Modules");
    this.heap = heap;
  }

  public boolean isApplicable(final ViewContext ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return ctx.getMemObjectGroup() != null;
  }

  public JComponent createComponent(final ViewContext ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final DisplayItem displayItem = ctx.getMemObjectGroup();
    final SnapshotObject set = heap.newObjectSet();
    // The selection must be written into the set before the ModulesView is built over it.
    displayItem.setSelection(set);
    final ModulesView view = new ModulesView(heap, set);
    if(view == null) throw new IllegalStateException("Method must not return null");
    else return view;
  }

  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  public String getDescription() {
    return "Modules of classes of objects selected in the upper table";
  }
}
