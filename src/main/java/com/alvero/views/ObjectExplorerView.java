/*
 * Supplies an "Object Explorer" tab listing the outgoing references of the objects in the selected
 * group. The group is copied into a new object set of the snapshot and handed to
 * OutgoingReferences, whose component is returned. The tab is offered only when the context has an
 * object group, and the UiContext overrides cast to ViewContext and delegate.
 */
package com.alvero.views;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.explorer.outgoing.OutgoingReferences;

import javax.swing.JComponent;

public final class ObjectExplorerView extends AbstractView {
  private final HeapSnapshot snapshot;

  /**
   * Unlike the sibling views, this constructor does not null-check the snapshot; a null one first
   * fails when createComponent calls newObjectSet.
   */
  public ObjectExplorerView(HeapSnapshot snapshot) {
    super("Object Explorer");
    this.snapshot = snapshot;
  }

  public boolean isApplicable(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return context.getMemObjectGroup() != null;
  }

  public JComponent createComponent(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The group is read without a null check, so this path assumes isApplicable returned true for
    // the same context.
    DisplayItem group = context.getMemObjectGroup();
    SnapshotObject set = snapshot.newObjectSet();
    group.setSelection(set);
    OutgoingReferences outgoings = new OutgoingReferences(snapshot, set);
    JComponent component = outgoings.createComponent();
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }

  @Override
  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  @Override
  public String getDescription() {
    return "Objects selected in the upper table";
  }

  @Override
  public JComponent createComponent(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JComponent component = createComponent((ViewContext)context);
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }

  @Override
  public boolean isApplicable(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return isApplicable((ViewContext)context);
  }
}
