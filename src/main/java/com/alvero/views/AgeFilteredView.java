/*
 * Builds a view over the snapshot objects that fall in one age bucket. buildView reads the AGE
 * value from the view context, scans every object of the heap and keeps those whose bucket is that
 * value. It then hands the age and the set to the subclass's createContent. The UiContext entry
 * points cast to ViewContext and delegate to canShow and buildView, so canShow should be asked
 * first, since it is what guarantees the AGE value is present.
 */
package com.alvero.views;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

import javax.swing.JComponent;

public abstract class AgeFilteredView extends AbstractView {
  protected final HeapSnapshot heap;

  public AgeFilteredView(HeapSnapshot heap, String name) {
    super(name);
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (name == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    this.heap = heap;
  }

  public boolean canShow(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return viewContext.getValue(ContextKey.AGE) != null;
  }

  public JComponent buildView(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    AgeRange age = (AgeRange) viewContext.getValue(ContextKey.AGE);
    SnapshotObject objects = heap.newObjectSet();
    BitIterator ii = heap.getAllObjects().iterator();
    while (ii.advance()) {
      int e = ii.getCurrent();
      // Matches by reference with ==, so an object counts only if getAgeBucket returns the very
      // same AgeRange object, not an equal copy.
      if (heap.getAgeBucket(e) == age) objects.set(e);
    }
    JComponent result = createContent(age, objects);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  protected abstract JComponent createContent(AgeRange age, SnapshotObject objects);

  @Override
  public String getEmptyMessage() {
    String result = "Nothing to show for the selection in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public JComponent createComponent(UiContext uiContext) {
    if (uiContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The cast throws ClassCastException for a UiContext that is not a ViewContext.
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
