/*
 * Gathers object ids into a heap object set and shows them in a HeapObjectsPanel tab. getOpenFlags
 * classifies an object by its class's adapter so callers can offer the action, and openObject
 * fills the set from array slots or from the adapter's cursor, releasing it again when nothing was
 * found.
 */
package com.alvero.actions;

import com.alvero.collections.adapters.CollectionAdapter;
import com.alvero.collections.adapters.FilterStep;
import com.alvero.collections.adapters.ObjectCursor;
import com.alvero.collections.adapters.RangeCursor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.util.Dialogs;

/**
 * Opens the elements of an array, collection or map of the object explorer in a new tab.
 */
public final class OpenElementsAction {
  /**
   * Set for a map, whose keys, values and entries are opened.
   */
  public static final int MAP = 1;
  /**
   * Set for any other collection that an adapter can walk.
   */
  public static final int COLLECTION = 4;

  /**
   * Static helpers only; no instances are made.
   */
  private OpenElementsAction() {
  }

  /**
   * 0 when the object's class has no collection adapter.
   */
  public static int getOpenFlags(HeapSnapshot heap, int objectId) {
    CollectionAdapter adapter = heap.getClassOfObject(objectId).getOwnerSet();
    if (adapter == null) {
      return 0;
    }
    // A FilterStep adapter counts as a map; any other adapter counts as a plain collection.
    return adapter instanceof FilterStep ? MAP : COLLECTION;
  }

  /**
   * An array opens its non-null elements; a collection or map the objects its adapter walks.
   */
  public static void openObject(UiContext context, HeapSnapshot heap, int objectId, TabbedPane tabs) {
    SnapshotObject set = heap.newObjectSet();
    if (heap.isArrayObject(objectId)) {
      // Slot 0 of an array holds its class.
      int count = heap.getRefCount(objectId);
      // Starting at 1 skips the class slot: an array with count 4 adds slots 1 to 3.
      for (int i = 1; i < count; i++) {
        set.setNonZero(heap.getReference(objectId, i));
      }
    } else {
      // For a non-array object the class must have an adapter, that is getOpenFlags must be
      // non-zero, because getOwnerSet is used here without a null check.
      ObjectCursor cursor = heap.getClassOfObject(objectId).getOwnerSet().iterator(heap, objectId);
      while (cursor.advance()) {
        set.setNonZero(cursor.getValue());
        // A RangeCursor contributes two further values to the set on each step.
        if (cursor instanceof RangeCursor) {
          set.setNonZero(((RangeCursor) cursor).value());
          set.setNonZero(((RangeCursor) cursor).getUnitWeight());
        }
      }
    }
    // The set goes back to the heap with releaseSet only on this empty path; otherwise the panel
    // receives it.
    if (set.isEmpty()) {
      heap.releaseSet(set);
      Dialogs.showInfo("No objects to open");
      return;
    }
    // The state is saved before the new tab changes it.
    UndoManager.saveState(context);
    tabs.addTab("Elements", new HeapObjectsPanel(heap.getSnapshotInfo(), set, "Elements of " + heap.formatObjectId(objectId)));
  }
}
