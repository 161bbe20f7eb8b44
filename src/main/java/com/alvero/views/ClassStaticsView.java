/*
 * Shows the outgoing references of objects derived from the upper table's selection. buildView
 * passes a fresh set to the context's object group through setSelection and maps each object in it
 * to the id returned by getDominator. It collects those ids in a second set and hands it to
 * OutgoingReferences, whose component is returned. isApplicable and createComponent cast the
 * UiContext and delegate to canShow and buildView.
 */
package com.alvero.views;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.explorer.outgoing.OutgoingReferences;

import javax.swing.JComponent;

public final class ClassStaticsView extends AbstractView {
  private final HeapSnapshot heap;

  public ClassStaticsView(HeapSnapshot snapshot) {
    super("Class Statics");
    heap = snapshot;
  }

  public boolean canShow(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // buildView calls the group without a null check, so this test must hold first.
    return viewContext.getMemObjectGroup() != null;
  }

  public JComponent buildView(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    DisplayItem dispItem = viewContext.getMemObjectGroup();
    SnapshotObject candidates = heap.newObjectSet();
    dispItem.setSelection(candidates);
    SnapshotObject classes = heap.newObjectSet();

    // Several selected objects can map to the same getDominator result; because classes is a set,
    // two objects with the same result give one entry.
    BitIterator ii = candidates.iterator();
    while (ii.advance()) {
      int e = ii.getCurrent();
      classes.set(heap.getDominator(e));
    }
    // OutgoingReferences is built only after the loop, so it sees the full set of ids.
    OutgoingReferences res = new OutgoingReferences(heap, classes);
    JComponent result = res.createComponent();
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public JComponent createComponent(UiContext uiContext) {
    if (uiContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    JComponent result = buildView((ViewContext) uiContext);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public boolean isApplicable(UiContext uiContext) {
    if (uiContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return canShow((ViewContext) uiContext);
  }

  @Override
  public String getEmptyMessage() {
    String result = "No objects are selected in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public String getDescription() {
    String result = "Static fields of class selected in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
}
