/*
 * Popup action that opens the dominators of the selected merged-paths group in a new tab.
 * getDominatorSet builds the ancestor set through the panel's toObjectSet. updateLabel runs on
 * every selection change and uses the set only to enable the action and name the first dominator's
 * class, then releases it. perform builds the set again and hands it to a new objects panel.
 */
package com.alvero.heap.dominators;

import com.alvero.actions.RecentSessionAction;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import com.alvero.util.StringUtils;

final class ViewDominatorsAction extends RecentSessionAction {
  final MergedPathsPanel panel;

  ViewDominatorsAction(MergedPathsPanel panel) {
    this.panel = panel;
    setDescription("View dominators of the selected objects in new tab");
  }

  /**
   * Returns null for no selection, a class-tree row, a node of depth 1 or less such as the root,
   * or an empty set. An empty set is released first. A non-null set must be released or handed on
   * by the caller.
   */
  private SnapshotObject getDominatorSet() {
    ObjectRecord record = this.panel.getSelectedItem();
    if (record == null) {
      return null;
    }
    if (!(record.target instanceof DominatorNode)) {
      return null;
    }
    DominatorNode path = (DominatorNode) record.target;
    if (path.depth <= 1) {
      return null;
    }
    SnapshotObject set = this.panel.toObjectSet(path);
    if (set.isEmpty()) {
      this.panel.snapshot.releaseSet(set);
      return null;
    }
    return set;
  }

  public void openDominatorsTab(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SnapshotObject set = getDominatorSet();
    if (set == null) {
      Dialogs.showInfo("No objects to open");
      return;
    }
    if (set.isEmpty()) {
      Dialogs.showInfo("No objects to open");
      return;
    }
    TabbedPane tabs = context.getRequiredTabbedPane();
    // The undo state is saved before the tab is added.
    UndoManager.saveState(context);
    // The set goes to the new panel and is not released here.
    tabs.addTab("Dominators", new HeapObjectsPanel(this.panel.snapshot.getSnapshotInfo(), set, "Dominators of the selection in Merged paths"));
  }

  public void updateLabel(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SnapshotObject dominatorSet = getDominatorSet();
    setEnabled(dominatorSet != null);
    StringBuilder sb = new StringBuilder("Selection Dominators");
    if (dominatorSet != null) {
      sb.append(": ");
      // Only the first id names the label. A class object is prefixed with "class " and uses its
      // own descriptor, while other objects use the descriptor of their class.
      int cid = dominatorSet.getFirst();
      ClassDescriptor classDescriptor;
      if (this.panel.snapshot.isClassObject(cid)) {
        sb.append("class ");
        classDescriptor = this.panel.snapshot.getClass(cid);
      } else {
        classDescriptor = this.panel.snapshot.getClassOfObject(cid);
      }
      // Long class names are cut down to 50 characters.
      sb.append(StringUtils.abbreviate(classDescriptor.getName(), 50));
      this.panel.snapshot.releaseSet(dominatorSet);
    }
    setText(sb.toString());
  }

  @Override
  public void perform(UiContext dp) {
    if (dp == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    openDominatorsTab((ViewContext) dp);
  }

  @Override
  public void onSelectionChanged(UiContext dp) {
    if (dp == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Recomputes the dominator set on each selection change to refresh the enabled state and text.
    updateLabel((ViewContext) dp);
  }
}
