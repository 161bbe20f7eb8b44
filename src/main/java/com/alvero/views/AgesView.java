/*
 * Supplies the "Ages" tab for a heap snapshot. The tab is offered only when the snapshot tracks
 * allocations and the context holds a memory object, and it then builds an ObjectAgeView over the
 * objects the context selects. The UiContext overrides null-check, cast to ViewContext and
 * delegate, so a context that is not a ViewContext fails with ClassCastException. Instances come
 * only from create, because the constructor is private.
 */
package com.alvero.views;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.heap.dominators.ObjectAgeView;

import javax.swing.JComponent;

public class AgesView extends AbstractView {
  private final HeapSnapshot snapshot;

  /**
   * Factory entry point; the private constructor repeats the null check, so a null snapshot is
   * rejected on both paths.
   */
  public static AgesView create(HeapSnapshot snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return new AgesView(snapshot);
  }

  private AgesView(HeapSnapshot snapshot) {
    super("Ages");
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.snapshot = snapshot;
  }

  public boolean isApplicable(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return snapshot.isAllocationTracked() && context.hasMemObject();
  }

  public JComponent createComponent(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Resolves the context's object set against this view's snapshot and hands both to the age
    // panel.
    SnapshotObject selection = context.getObjectSet(snapshot);
    JComponent panel = new ObjectAgeView(snapshot, selection);
    if (panel == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return panel;
  }

  @Override
  public String getEmptyMessage() {
    return "No objects with recorded allocation are selected in the upper table";
  }

  @Override
  public String getDescription() {
    return "By age distribution of objects selected in the upper table";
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
