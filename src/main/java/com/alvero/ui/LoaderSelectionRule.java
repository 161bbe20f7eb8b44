/*
 * Class hierarchy view for the loader tab that applies only when the context carries a class
 * loader whose index is not 0. Otherwise it shows a message asking for a non-system loader.
 */
package com.alvero.ui;

import com.alvero.heap.model.ClassLoaderNode;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.views.ClassHierarchyView;

class LoaderSelectionRule extends ClassHierarchyView {
  final LoaderPathsTab outer;

  public LoaderSelectionRule(LoaderPathsTab outer, HeapSnapshot snapshot, SnapshotObject object) {
    super(snapshot, object);
    this.outer = outer;
  }

  @Override
  public boolean isApplicable(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      ClassLoaderNode loader = context.getClassLoaderWrapper();
      // Both a null loader (nothing selected) and index 0 make the view inapplicable, so the empty
      // message is shown.
      return loader != null && loader.getIndex() != 0;
    }
  }

  @Override
  public String getEmptyMessage() {
    String message = "Select a non-system class loader in the upper table";
    if (message == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return message;
    }
  }

}
