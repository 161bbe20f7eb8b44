/*
 * Panel that groups a fixed set of target objects by the dominator paths that retain them and
 * shows the groups as a lazily expanded tree table. The constructor snapshots the ids, computes
 * their total retained size, and wires the model, the table, a popup menu and a context provider.
 * The tree model then asks getChildren for the children of each node. That method chooses between
 * GC-root class trees, static grouping clusters, and dominator clusters, depending on the node
 * kind. Each DominatorNode addresses a start..end range of objectIds, and its depth says how many
 * dominator steps to climb from those objects.
 */
package com.alvero.heap.dominators;

import com.alvero.actions.ClassesAction;
import com.alvero.actions.ExpandMode;
import com.alvero.heap.model.ClassTreeNode;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.model.TreeBuilder;
import com.alvero.report.UsageStatistics;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

public final class MergedPathsPanel extends JPanel {
  public static final HelpHint HINT = new HelpHint(HelpTopics.mergedPaths, "Merged paths");
  final HeapSnapshot snapshot;
  /**
   * Target ids. Every DominatorNode start/end pair indexes this array, so its order must not
   * change after construction.
   */
  final int[] objectIds;
  private final TreeTable<ObjectRecord> table;
  /**
   * Retained size of the whole target set. It is shown on the root row, used as the retained
   * column total, and its negation bounds estimated child sizes.
   */
  final long totalRetained;

  public MergedPathsPanel(HeapSnapshot snapshot, SnapshotObject objectSet) {
    super(new GridBagLayout());
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (objectSet == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    UsageStatistics.tagByOwnClass(this);
    this.snapshot = snapshot;
    this.objectIds = objectSet.toArray();
    this.totalRetained = this.snapshot.getDominatorComputer().getRetainedSize(objectIds);
    MergedPathsTreeModel model = new MergedPathsTreeModel(this, new MergedPathsFilter());
    this.table =
        new MergedPathsTable(this, model, "merged-paths", "", new ExportName("Merged paths"));
    add(new TableScrollPane(table),
            new LayoutConstraints(0, 2, 2, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    // Copies the standard popup actions and inserts the dominators action right after each
    // ClassesAction.
    ActionGroup group = new ActionGroup<>();
    for (ActionItem action : ActionGroups.memPopupGroup(ExpandMode.EXPAND_SELECTED)
        .getActions()) {
      group.addAction(action);
      if (action instanceof ClassesAction) {
        group.addAction(new ViewDominatorsAction(this));
      }
    }
    PopupMenus.setPopupMenu(table, group);
    ContextRegistry.addContext(table, new MergedPathsDataProvider(this));
  }

  /**
   * Builds a new set holding each target's ancestor depth-1 steps up the dominator chain. For
   * example, a depth-3 node climbs 2 steps from each id. Climbing stops early when an id of 0 is
   * reached. The caller must release the returned set.
   */
  SnapshotObject toObjectSet(DominatorNode node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SnapshotObject set = snapshot.newObjectSet();
    for (int i = node.start; i < node.end; i++) {
      int objectId = this.objectIds[i];
      // Climb the dominator chain up to the level of the node
      int ups = node.depth - 1;
      for (int j = 0; j < ups; j++) {
        objectId = this.snapshot.getDominatorId(objectId);
        if (objectId == 0) {
          break;
        }
      }
      set.setNonZero(objectId);
    }
    if (set == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return set;
  }

  final ObjectRecord getSelectedItem() {
    return this.table.getSingleSelected();
  }

  /**
   * Returns the child rows of a node, choosing the first matching case: multiple, statics, static
   * children, empty range, or plain cluster.
   */
  final ObjectRecord[] getChildren(DominatorNode node) {
    if (node.isMultiple()) {
      SnapshotObject objectSet = this.snapshot.newObjectSet();
      for (int i = node.start; i < node.end; i++) {
        int objectId = this.objectIds[i];
        // Climbs one step fewer than toObjectSet, so a depth-3 node climbs 1 step. Ids that reach
        // 0 are left out.
        int ups = node.depth - 2;
        for (int j = 0; j < ups; j++) {
          objectId = this.snapshot.getDominatorId(objectId);
          if (objectId == 0) {
            break;
          }
        }
        if (objectId != 0) {
          objectSet.add(objectId);
        }
      }
      // Builds class trees from the sorted GC roots to the collected objects, then releases both
      // temporary sets before converting the trees to rows.
      SnapshotObject rootSet = this.snapshot.newObjectSet();
      rootSet.addAll(this.snapshot.getSortedRoots());
      ArrayList<ClassTreeNode> trees = TreeBuilder.buildTrees(rootSet, objectSet, this.snapshot);
      this.snapshot.releaseSet(rootSet);
      this.snapshot.releaseSet(objectSet);
      return toNodes(trees);
    } else if (node.hasStatics()) {
      Cluster[] children = node.cluster.children;
      if (children == null) {
        Asserts.fail();
      }
      ObjectRecord[] result = new ObjectRecord[children.length];
      for (int i2 = 0; i2 < result.length; i2++) {
        // Each cluster becomes a row with a fresh zero-argument node and Integer.MAX_VALUE in the
        // second slot. ObjectCountColumn checks for that value in depth and leaves the cell empty.
        result[i2] = new ObjectRecord(
            new DominatorNode(this.snapshot, this.objectIds, children[i2], 0, 0, 0),
            Integer.MAX_VALUE, 0, -1, 0, 0);
      }
      return result;
    } else if (node.hasStaticChildren()) {
      Cluster[] children2 = node.cluster.staticChildren;
      if (children2 == null) {
        Asserts.fail();
      }
      ObjectRecord[] result2 = new ObjectRecord[children2.length];
      for (int i3 = 0; i3 < result2.length; i3++) {
        result2[i3] = new ObjectRecord(
            new DominatorNode(this.snapshot, this.objectIds, children2[i3], 0, 0, 0),
            Integer.MAX_VALUE, 0, -1, 0, 0);
      }
      return result2;
    } else if (node.start == node.end) {
      return ObjectRecord.EMPTY;
    } else {
      // Splits the node's range into child clusters. Empty clusters are skipped.
      DominatorNode[] nodes = new DominatorTreeBuilder(this.objectIds, this.snapshot, node).getClusters();
      ArrayList<ObjectRecord> result3 = new ArrayList<>(nodes.length);
      for (DominatorNode child : nodes) {
        if (child.end != child.start) {
          SnapshotObject set = toObjectSet(child);
          // The dominator count is the size of the set of ancestors one level above the child. The
          // set is released right after counting.
          int dominatorCount = set.count();
          this.snapshot.releaseSet(set);
          // Negative retained sizes mark estimates. Clamping to -totalRetained keeps an estimate
          // from exceeding the whole. For example, with a total of 1000, a size of -1500 becomes
          // -1000 and is shown as an estimate of 1000.
          result3.add(new ObjectRecord(child, child.end - child.start, 0, Math.max(child.retainedSize, -this.totalRetained), dominatorCount, 0));
        }
      }
      return ObjectRecord.toArray(result3);
    }
  }

  /**
   * Wraps class-tree nodes in rows with all numeric slots zero. The size columns skip class-tree
   * rows.
   */
  ObjectRecord[] toNodes(ArrayList<ClassTreeNode> nodes) {
    ObjectRecord[] result = new ObjectRecord[nodes.size()];
    for (int i = 0; i < nodes.size(); i++) {
      result[i] = new ObjectRecord(nodes.get(i), 0, 0, 0, 0, 0);
    }
    return result;
  }
}
