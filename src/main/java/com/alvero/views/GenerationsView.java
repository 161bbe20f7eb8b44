/*
 * Shows a GenerationsPanel for the objects selected in the upper table. buildView takes the
 * context's object group, passes a fresh set from the snapshot to its setSelection, and builds the
 * panel over that same set. isApplicable and createComponent cast the UiContext to ViewContext and
 * delegate to canShow and buildView, so buildView relies on canShow having found a group.
 */
package com.alvero.views;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.heap.dominators.GenerationsPanel;

import javax.swing.JComponent;

public final class GenerationsView extends AbstractView {
  private final HeapSnapshot heap;

  public GenerationsView(HeapSnapshot heap) {
    super("Generations");
    this.heap = heap;
  }

  public boolean canShow(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A null group here would reach setSelection in buildView and throw NullPointerException, so
    // this check guards that call.
    return viewContext.getMemObjectGroup() != null;
  }

  public JComponent buildView(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    DisplayItem dispItem = viewContext.getMemObjectGroup();
    SnapshotObject set = heap.newObjectSet();
    dispItem.setSelection(set);
    GenerationsPanel gp = new GenerationsPanel(heap, set);
    if (gp == null) throw new IllegalStateException("Method must not return null");
    return gp;
  }

  @Override
  public String getEmptyMessage() {
    String result = "No objects are selected in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public String getDescription() {
    String result = "Generations for objects selected in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public JComponent createComponent(UiContext uiContext) {
    if (uiContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The cast throws ClassCastException when the UiContext is not a ViewContext.
    JComponent result = buildView((ViewContext) uiContext);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public boolean isApplicable(UiContext uiContext) {
    if (uiContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return canShow((ViewContext) uiContext);
  }
}
