/*
 * Lower-pane view that shows paths from GC roots to the thread local selected in the upper results
 * table. It applies when the focused component is a TreeTable whose single selection is, or sits
 * under, a ThreadLocalNode. createComponent then builds a PathsExplorer rooted at that node's
 * object index and filtered by a ThreadLocalFilter. getProvider supplies the label and help header
 * for computing the paths.
 */
package com.alvero.inspections;

import com.alvero.actions.GcRootsSet;
import com.alvero.actions.SingleRootSource;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.explorer.outgoing.PathsExplorer;
import com.alvero.treetable.TreeTable;
import com.alvero.views.AbstractView;
import com.alvero.views.ViewContentProvider;
import com.alvero.util.Asserts;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

class ThreadLocalPathsAction extends AbstractView {
  private final HeapSnapshot snapshot;
  private final ThreadLocalFilter filter;

  public ThreadLocalPathsAction(HeapSnapshot snapshot) {
    super("Paths to ThreadLocal");
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.snapshot = snapshot;

    // One filter is built per view instance and shared by every paths component it creates.
    filter = new ThreadLocalFilter(snapshot, null);
  }

  public boolean isPathsSelectable(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // True for a selection at or under a ThreadLocalNode row.
    // createPathsView can only build a view in this case.
    return findThreadLocalNode(context) != null;
  }

  private ThreadLocalNode findThreadLocalNode(UiContext context) {
    JComponent component = context.getComponent();

    // Any other focused component offers no selection this view can use.
    if (!(component instanceof TreeTable)) {
      return null;
    }

    TreeTable resultTable = (TreeTable) component;
    Object selected = resultTable.getSingleSelected();

    // walk up from the selection to the enclosing thread local row
    while (!(selected instanceof ThreadLocalNode)) {
      // A null value, from an empty selection or from getParent, means no ThreadLocalNode encloses
      // the selection.
      if (selected == null) {
        return null;
      }

      // Climbs one tree level per step, so a child row under a thread local resolves to that
      // thread local.
      selected = resultTable.getDataModel().getParent(selected);
    }

    return (ThreadLocalNode) selected;
  }

  @Override
  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  @Override
  public String getDescription() {
    return "Paths from GC Roots to ThreadLocal selected in the upper table";
  }

  @Override
  public ViewContentProvider getProvider() {
    return new ThreadLocalPathsTask(this);
  }

  @SuppressWarnings({"ConstantConditions"})
  @NotNull
  public JComponent createPathsView(@NotNull ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ThreadLocalNode selectedNode = findThreadLocalNode(context);
    if (selectedNode == null) {
      // Precondition: isPathsSelectable must hold for this context, which isApplicable checks.
      Asserts.fail();
    }

    // Paths run from the GC roots set to the single selected object and pass through the shared
    // ThreadLocalFilter.
    JComponent result = new PathsExplorer(this.snapshot, new GcRootsSet(), new SingleRootSource(selectedNode.objectIndex, this.snapshot),
        null, this.filter).createComponent();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @NotNull
  @Override
  public JComponent createComponent(@NotNull UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The cast assumes the UI supplies a ViewContext; any other UiContext throws
    // ClassCastException.
    JComponent result = createPathsView((ViewContext) context);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public boolean isApplicable(@NotNull UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Applicability and component creation use the same selection lookup, so they agree on which
    // node is used.
    return isPathsSelectable((ViewContext) context);
  }
}
