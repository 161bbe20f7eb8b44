/*
 * Builds a view over the snapshot objects whose class has one given name. buildView reads the
 * CLASS_NAME_OBJ value from the view context, walks every object in the heap and keeps those whose
 * class node name equals it. It then passes the name and the set to the subclass's createContent.
 * The UiContext entry points cast to ViewContext and delegate to canShow and buildView.
 */
package com.alvero.views;

import com.alvero.deobfuscator.ClassName;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

import javax.swing.JComponent;

public abstract class ClassNameFilteredView extends AbstractView {
  protected final HeapSnapshot heap;

  public ClassNameFilteredView(HeapSnapshot heap, String name) {
    super(name);
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (name == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    this.heap = heap;
  }

  public boolean canShow(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A class name value is required, and buildView casts it to ClassName without a null check.
    return viewContext.getValue(ContextKey.CLASS_NAME_OBJ) != null;
  }

  public JComponent buildView(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    ClassName wantedCls = (ClassName) viewContext.getValue(ContextKey.CLASS_NAME_OBJ);
    SnapshotObject objects = heap.newObjectSet();
    BitIterator ii = heap.getAllObjects().iterator();
    while (ii.advance()) {
      int e = ii.getCurrent();
      // The scan visits every object in the heap, not just a selection. For each object it looks
      // up the class and compares the class node's name with wantedCls by equals, so matching
      // follows that name type's equals.
      if (heap.getClassOfObject(e).getNode().getName().equals(wantedCls)) objects.set(e);
    }
    // createContent receives the set even when no object matched, so subclasses get an empty set
    // rather than null.
    JComponent result = createContent(wantedCls, objects);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  protected abstract JComponent createContent(ClassName clsName, SnapshotObject passedObjects);

  @Override
  public String getEmptyMessage() {
    String result = "Nothing to show for the selection in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public JComponent createComponent(UiContext uiContext) {
    if (uiContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A UiContext that is not a ViewContext makes this cast throw ClassCastException.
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
