/*
 * Shows incoming reference paths to a single object chosen in the upper table. canShow accepts a
 * context whose object id is non-zero. buildView wraps that one id in an array and hands it to a
 * PathsExplorer titled with an ExportName, returning the explorer's component. isApplicable and
 * createComponent cast the UiContext and delegate to canShow and buildView.
 */
package com.alvero.views;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.explorer.outgoing.PathsExplorer;
import com.alvero.export.ExportName;

import javax.swing.JComponent;

public final class IncomingReferencesView extends AbstractView {
  private final HeapSnapshot heap;

  public IncomingReferencesView(HeapSnapshot snapshot) {
    super("Incoming References");
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    heap = snapshot;
  }

  public boolean canShow(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Zero is treated as no object selected; any other id, positive or negative, makes the view
    // applicable.
    int memobj = viewContext.getMemObjectId();
    return memobj != 0;
  }

  @Override
  public String getEmptyMessage() {
    String result = "Select an object in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public String getDescription() {
    String result = "Incoming references to an object selected in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public JComponent buildView(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    int memobj = viewContext.getMemObjectId();
    // The array holds exactly one root, the id from the context. buildView repeats the lookup
    // instead of checking it again, so a zero id is passed through if canShow was skipped.
    JComponent result = new PathsExplorer(heap, new int[]{memobj}, new ExportName("Incoming references"), "").createComponent();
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
