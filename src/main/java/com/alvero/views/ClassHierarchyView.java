/*
 * Shows the class hierarchy for a heap snapshot selection as a DominatorTreeView component.
 * createComponent takes a class id from the context's class loader node, or else the selected
 * object id. A nonzero id goes through getEffectiveClassId. A zero id falls back to the selected
 * object group, and its expanded set must yield exactly one class, or a message panel is shown
 * instead.
 */
package com.alvero.views;

import javax.swing.JComponent;

import com.alvero.explorer.outgoing.DominatorTreeView;
import com.alvero.export.ExportName;
import com.alvero.heap.model.ClassLoaderNode;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.ViewContext;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.SwingUtils;

public class ClassHierarchyView extends AbstractView<ViewContext> {
  private final HeapSnapshot model;
  private final SnapshotObject classes;

  public ClassHierarchyView(final HeapSnapshot model, final SnapshotObject classes) {
    super("Class Hierarchy");
    this.model = model;
    this.classes = classes;
  }

  public boolean isApplicable(final ViewContext ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Applicable with a class loader node or any selection, so createComponent has either an id or
    // a group to work from.
    return ctx.getClassLoaderWrapper() != null || ctx.hasSelection();
  }

  public JComponent createComponent(final ViewContext ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    JComponent result;
    final ClassLoaderNode classRef = ctx.getClassLoaderWrapper();
    final int classId;
    if (classRef != null) {
      classId = classRef.getIndex();
    } else {
      classId = ctx.getMemObjectId();
    }

    // A zero id sends control to the object group branch below.
    if(classId != 0) {
      result = new DominatorTreeView(model, ctx.getRequiredRecordSet().getEffectiveClassId(classId), classes, new ExportName("Class hierarchy"), null, "").createComponent();
    } else {
      final DisplayItem item = ctx.getMemObjectGroup();
      final SnapshotObject ids = model.newObjectSet();
      // The group writes its selection into a fresh set, which is then passed to expandSet; only
      // the expanded set is checked.
      item.setSelection(ids);
      final SnapshotObject expanded = model.expandSet(ids);
      // Only when clearPadding returns 1 is the first element shown; 0 or 2 both give the message
      // panel.
      if (expanded.clearPadding() != 1) {
        result = SwingUtils.createPanel("Several classes selected. To see hierarchy, select single class instead.");
      } else {
        result = new DominatorTreeView(model, expanded.getFirst(), classes, new ExportName("Class hierarchy"), null, "").createComponent();
      }
    }

    if(result == null) throw new IllegalStateException("Method must not return null");
    else return result;
  }

  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  public String getDescription() {
    return "Class hierarchy for class selected in the upper table";
  }
}
