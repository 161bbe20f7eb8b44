/*
 * Supplies a "Merged Paths" tab. The selected object group in the upper table is copied into a
 * fresh object set of the snapshot, and a MergedPathsPanel is built over it, or a message panel if
 * the set comes out empty. The tab is offered only when the context has an object group, and the
 * UiContext overrides cast to ViewContext and delegate.
 */
package com.alvero.views;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.heap.dominators.MergedPathsPanel;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class MergedPathsView extends AbstractView {
  private final HeapSnapshot snapshot;

  public MergedPathsView(HeapSnapshot snapshot) {
    super("Merged Paths");
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.snapshot = snapshot;
  }

  public boolean isApplicable(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // createComponent depends on this check, because it calls setSelection on the group without
    // testing it for null.
    return context.getMemObjectGroup() != null;
  }

  @Override
  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  @Override
  public String getDescription() {
    return "Merged paths to objects selected in the upper table";
  }

  @Override
  public ViewContentProvider getProvider() {
    return new MergedPathsAction(this);
  }

  public JComponent createComponent(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    DisplayItem group = context.getMemObjectGroup();
    // A new set is made on each call, and the group fills it in place.
    SnapshotObject selection = snapshot.newObjectSet();
    group.setSelection(selection);
    // A group that adds no objects gets the getEmptyMessage text inside the tab rather than an
    // empty merged panel.
    if (!selection.isEmpty()) {
      MergedPathsPanel panel = new MergedPathsPanel(snapshot, selection);
      if (panel == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return panel;
    }
    else {
      JPanel panel = SwingUtils.createPanel(getEmptyMessage());
      if (panel == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return panel;
    }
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
