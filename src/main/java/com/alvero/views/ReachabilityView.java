/*
 * Shows the objects selected in the upper table of a heap snapshot, grouped by reachability scope.
 * It applies when the context has an object group. createComponent copies that group's selection
 * into a new object set of the model and builds a ReachabilityPanel over the model and that set.
 */
package com.alvero.views;

import com.alvero.heap.dominators.ReachabilityPanel;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.ViewContext;
import com.alvero.ui.DisplayItem;

import javax.swing.JComponent;

public final class ReachabilityView extends AbstractView<ViewContext> {
  /**
   * Not null-checked in the constructor.
   */
  private final HeapSnapshot model;

  public ReachabilityView(final HeapSnapshot model) {
    super("Reachability");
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
    // Fills the new set before the panel is built, so the panel sees the current selection.
    displayItem.setSelection(set);
    final ReachabilityPanel panel = new ReachabilityPanel(model, set);
    if(panel == null) throw new IllegalStateException("Method must not return null");
    else return panel;
  }

  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  public String getDescription() {
    return "Objects selected in the upper table distributed by their reachability scope";
  }
}
