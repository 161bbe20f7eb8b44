/*
 * Chooses one GarbageClassPanel from what the view context carries, checked in a fixed order: a
 * probe target first, then a call frame, then an AGE value. canShow accepts a context with any of
 * the three, and buildView follows the same priority. So a context holding both a probe target and
 * an age uses the probe's type and probe handles and ignores the age. The UiContext entry points
 * cast to ViewContext and delegate to canShow and buildView.
 */
package com.alvero.views;

import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.ProbeBinding;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.heap.dominators.GarbageClassPanel;

import javax.swing.JComponent;

public class ClassesView extends AbstractView {

  private final HeapSnapshot heap;

  public ClassesView(HeapSnapshot heap) {
    super("Classes");
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.heap = heap;
  }

  public boolean canShow(final ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return viewContext.getValue(ContextKey.AGE) != null || ProbeBinding.hasTarget(viewContext) || viewContext.getCallFrame() != null;
  }

  public JComponent buildView(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    JComponent result = null;

    if (ProbeBinding.hasTarget(viewContext)) {
      // ProbeBinding resolves the context against the snapshot info into the type and probe
      // handles passed to the panel; the age slot is left null.
      ProbeBinding binding = new ProbeBinding(viewContext, heap.getSnapshotInfo());
      result = new GarbageClassPanel(heap, binding.getTypeHandle(), binding.getProbeHandle(), null);
      if (result != null) return result;
    } else if (viewContext.getCallFrame() != null) {
      // A call frame alone gives a panel with all three filters null; the frame itself is not
      // passed on.
      result = new GarbageClassPanel(heap, null, null, null);
      if (result != null) return result;
    } else {
      AgeRange ra = (AgeRange) viewContext.getValue(ContextKey.AGE);
      // Reaching this branch with no age means canShow was skipped or returned false, and a
      // RuntimeException with no message is thrown.
      if (ra == null) throw new RuntimeException();

      result = new GarbageClassPanel(heap, null, null, ra);
      if (result != null) return result;
    }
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
    String result = "Nothing selected in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public String getDescription() {
    String result = "Class list for objects selected in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
}
