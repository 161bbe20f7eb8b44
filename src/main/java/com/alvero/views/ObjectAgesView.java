/*
 * Chooses one AgeView from what the view context carries, tried in a fixed order: a probe target,
 * then a call frame, then a class name value. canShow accepts a context holding any of them, and
 * buildView follows the same priority, so a class name is used only when there is neither a probe
 * target nor a call frame. The UiContext entry points cast to ViewContext and delegate to canShow
 * and buildView.
 */
package com.alvero.views;

import com.alvero.deobfuscator.ClassName;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.ProbeBinding;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.heap.dominators.AgeView;

import javax.swing.JComponent;

public class ObjectAgesView extends AbstractView {
  private final HeapSnapshot heap;

  public ObjectAgesView(HeapSnapshot heap) {
    super("Object Ages");
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.heap = heap;
  }

  public boolean canShow(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return ProbeBinding.hasTarget(viewContext) || !(viewContext.getCallFrame() == null) || viewContext.getValue(ContextKey.CLASS_NAME_OBJ) != null;
  }

  public JComponent buildView(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    AgeView result = null;

    if (ProbeBinding.hasTarget(viewContext)) {
      ProbeBinding binding = new ProbeBinding(viewContext, heap.getSnapshotInfo());
      // The class-name slot stays null; only the type and probe handles that ProbeBinding resolves
      // against the snapshot info narrow the view.
      result = new AgeView(heap, null, binding.getTypeHandle(), binding.getProbeHandle());
      if (result != null) return result;
    } else if (viewContext.getCallFrame() != null) {
      // A call frame alone gives an AgeView with every filter null; the frame itself is not passed
      // on.
      result = new AgeView(heap, null, null, null);
      if (result != null) return result;
    } else {
      // This branch is reached only when there is no probe target and no call frame, so if canShow
      // passed, the class name value is present.
      ClassName v = (ClassName) viewContext.getRequiredValue(ContextKey.CLASS_NAME_OBJ);
      result = new AgeView(heap, v, null, null);
      if (result != null) return result;
    }
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public String getEmptyMessage() {
    String result = "Nothing selected in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public String getDescription() {
    String result = "Ages of objects selected in the upper table";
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
}
