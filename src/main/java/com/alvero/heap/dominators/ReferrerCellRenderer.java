/*
 * Renders the Name column of the merged-paths tree. Class-tree rows show a back-reference icon and
 * their class. Dominator rows show a grayed note for each special node kind, or otherwise the
 * class of the node's reference. The parent row, looked up through the model, decides whether the
 * back-reference icon appears.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassTreeNode;
import com.alvero.ui.IconCache;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.CellRenderState;

class ReferrerCellRenderer extends ValueRenderer<ObjectRecord> {
  final MergedPathsPanel panel;
  final MergedPathsTreeModel model;

  public ReferrerCellRenderer(MergedPathsTreeModel model, boolean selectable, MergedPathsPanel panel) {
    super(selectable);
    this.model = model;
    this.panel = panel;
  }

  @Override
  protected final void configure(CellRenderState<? extends ObjectRecord> state) {
    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ObjectRecord v = state.value;
    if (v.target instanceof ClassTreeNode) {
      ClassTreeNode clpath = (ClassTreeNode) v.target;
      appendIcon(IconCache.loadIcon("/back-ref.png"));
      appendSpacing(Spacing.small);
      // External class-tree nodes are labelled as statics or constant pool holders.
      if (clpath.isExternal()) {
        appendStyled("statics or constant pool of ", StyledColor.GRAYED);
      }
      renderClass(clpath.getKey());
      return;
    }
    // Any row that is not a class-tree row is treated as a dominator node. Another target type
    // would fail this cast.
    DominatorNode path = (DominatorNode) v.target;
    // The first matching kind wins. For example, a node that is both multiple and roots shows the
    // roots note.
    if (path.isRoots()) {
      appendNote("<Objects are GC roots>");
    } else if (path.isMultiple()) {
      appendNote("<Retained from several objects simultaneously (don't have a dominator)>");
    } else if (path.isFinalizer()) {
      appendNote("<Objects pending finalization>");
    } else if (path.isUnreachable()) {
      appendNote("<Objects unreachable from GC roots>");
    } else if (path.isAll()) {
      appendNote("<All the objects>");
    } else if (path.hasStatics()) {
      appendNote("<Objects are retained by instances of several classes>");
    } else if (path.hasStaticChildren()) {
      appendNote("<Static fields and constant pool entries>");
    } else {
      // Children of statics or static-children groupings get no back-reference icon, matching
      // isLeaf, which makes those rows leaves.
      boolean showInstanceReference = true;
      ObjectRecord parent = (ObjectRecord) this.model.getParent(v);
      if (parent != null) {
        // The parent is assumed to hold a DominatorNode. Class-tree rows only have class-tree
        // children, so they never reach this branch as a parent.
        DominatorNode parentPath = (DominatorNode) parent.target;
        if (parentPath.hasStatics() || parentPath.hasStaticChildren()) {
          showInstanceReference = false;
        }
      }
      if (showInstanceReference) {
        appendIcon(IconCache.loadIcon("/back-ref.png"));
        appendSpacing(Spacing.small);
      }
      // Static clusters get a grayed prefix before the class name.
      if (path.cluster.isStatic()) {
        appendStyled("statics or constant pool of ", StyledColor.GRAYED);
      }
      renderClass(path.getReference().getNode());
    }
  }

  private void appendNote(String note) {
    appendStyled(note, StyledColor.GRAYED);
  }
}
