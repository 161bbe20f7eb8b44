/*
 * Shows the class loaders behind the objects selected in the upper table. buildView takes the
 * context's object group, passes a fresh object set from the snapshot to the group's setSelection,
 * and builds a ClassLoaderView over that set. Callers reach it through isApplicable and
 * createComponent, which cast the UiContext to ViewContext and delegate to canShow and buildView.
 */
package com.alvero.views;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.heap.dominators.ClassLoaderView;

import javax.swing.JComponent;

public final class ClassLoadersView extends AbstractView {
  private final HeapSnapshot heap;

  public ClassLoadersView(HeapSnapshot heap) {
    super("Class Loaders");
    this.heap = heap;
  }

  public boolean canShow(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // buildView uses this group without a further check, so this test is what keeps it from a
    // NullPointerException.
    return viewContext.getMemObjectGroup() != null;
  }

  public JComponent buildView(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    DisplayItem dispItem = viewContext.getMemObjectGroup();
    SnapshotObject passedObjects = heap.newObjectSet();
    // The set is passed to setSelection before the ClassLoaderView is created, and the view then
    // receives this same set object.
    dispItem.setSelection(passedObjects);
    JComponent result = new ClassLoaderView(heap, passedObjects);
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
    String result = "Class loaders of classes of objects selected in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
}
