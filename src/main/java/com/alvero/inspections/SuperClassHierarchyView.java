/*
 * Tab showing the class hierarchy for the ClassNode selected in the inspection's results table. It
 * is offered whenever the context has a selection. createComponent climbs from the selected tree
 * row through its parents to the nearest ClassNode and opens a dominator-tree view for that class
 * id, in which SerializabilityRenderer tags each row.
 */
package com.alvero.inspections;

import javax.swing.JComponent;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.explorer.outgoing.DominatorTreeView;
import com.alvero.export.ExportName;
import com.alvero.treetable.TreeTable;
import com.alvero.views.ClassHierarchyView;
import com.alvero.util.Asserts;

public class SuperClassHierarchyView extends ClassHierarchyView {
    final NonSerializableSuperInspection inspection;

    public SuperClassHierarchyView(NonSerializableSuperInspection inspection0) {
        super(inspection0.getSnapshot(), inspection0.getSnapshot().getAllObjects());
        this.inspection = inspection0;
    }

    @Override
    public boolean isApplicable(final ViewContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Applicability only checks for a selection; finding a ClassNode is left to
        // createComponent.
        return uiContext.hasSelection();
    }

    @Override
    public JComponent createComponent(final ViewContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final ClassNode classNode = findClassNode(uiContext);
        if (classNode == null) {
            Asserts.fail();
        }
        final HeapSnapshot heap = inspection.getSnapshot();
        // The view is built for the selected class id over all objects of the snapshot, and a new
        // SerializabilityRenderer decorates each row.
        final DominatorTreeView treeView = new DominatorTreeView(heap, classNode.classId, heap.getAllObjects(), new ExportName("Class hierarchy"), new SerializabilityRenderer(inspection), "");
        final JComponent result = treeView.createComponent();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Returns null when the component is not a TreeTable or nothing is singly selected. Otherwise
     * it climbs parent rows until it reaches a ClassNode or a null parent, so selecting a
     * descendant row still finds its class.
     */
    private ClassNode findClassNode(UiContext uiContext) {
        final JComponent c = uiContext.getComponent();
        if (!(c instanceof TreeTable)) {
            return null;
        }
        final TreeTable tt = (TreeTable) c;
        Object uiNode = tt.getSingleSelected();
        while (true) {
            if (uiNode instanceof ClassNode) {
                return (ClassNode) uiNode;
            }
            if (uiNode == null) {
                return null;
            }
            uiNode = tt.getDataModel().getParent(uiNode);
        }
    }
}
