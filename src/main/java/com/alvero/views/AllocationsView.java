/*
 * Supplies the "Allocations" tab: when the snapshot records allocations and the context holds a
 * memory object, it builds an allocation call tree for the objects selected in the context. The
 * UiContext overrides null-check, cast to ViewContext and delegate, so applicability and component
 * creation follow the same rules through either entry point. The view keeps only the snapshot it
 * was built with.
 */
package com.alvero.views;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.MetricPair;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.CostType;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.calltree.CallTreeView2;
import com.alvero.export.ExportName;

import javax.swing.JComponent;

public final class AllocationsView extends AbstractView {
  private final HeapSnapshot snapshot;

  public AllocationsView(HeapSnapshot snapshot) {
    super("Allocations");
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.snapshot = snapshot;
  }

  public boolean isApplicable(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Both conditions are required, so a snapshot without allocation tracking makes the tab
    // unavailable whatever is selected.
    return snapshot.isAllocationTracked() && context.hasMemObject();
  }

  public JComponent createComponent(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SnapshotObject selection = context.getObjectSet(snapshot);
    // The selection is passed twice, once wrapped in a MetricPair whose ascending metrics feed the
    // tree and once directly. The tree is fixed to CREATED_OBJECTS_TREE with ALLOCATED_OBJECTS as
    // its cost type, and the given text is what it shows when no creating method was recorded.
    CallTreeView2 view = new CallTreeView2(snapshot.getSnapshotInfo(),
                                           true,
                                           new MetricPair(selection, false).getAscendingMetrics(),
                                           selection,
                                           "alloc-call-tree",
                                           new ExportName("Allocation call tree (all threads together)"),
                                           ActionGroups.memWithMethodsPopupGroup(),
                                           CallTreeView2.CREATED_OBJECTS_TREE,
                                           "There are no methods recorded where objects were created",
                                           false,
                                           CostType.ALLOCATED_OBJECTS);

    if (view == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return view;
  }

  @Override
  public String getEmptyMessage() {
    return "No objects with recorded allocation are selected in the upper table";
  }

  @Override
  public String getDescription() {
    return "Allocation call tree for objects selected in the upper table";
  }

  @Override
  public JComponent createComponent(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The cast throws ClassCastException if the context is not a ViewContext.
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
