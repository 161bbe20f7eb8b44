/*
 * Decides when a call-tree node hides filtered frames that can be revealed, and reveals them by
 * recording frame ids in a per-thread bit set. The renderer calls canExpandFiltered or
 * countFilteredCallers to decide what to show, then expandFiltered or collectFiltered when the row
 * is expanded. Both reveal paths build a MarkedNodes from the thread's CallTreeFilter and hand it
 * to NodeIndex. They then refresh the table and find the frame's row again with NodeFinder,
 * because the refresh rebuilds the rows. The filterSet field is the state that isMarked reads, and
 * filterSetFor grows it as the snapshot grows.
 */
package com.alvero.calltree;

import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.FilterManager;
import com.alvero.ui.ReachableObjects;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.treetable.TreeTable;
import com.alvero.util.ObjectRef;

public class CallTreeFilter {

  /**
   * Frames already revealed for this instance's thread, indexed by frame id; null until
   * filterSetFor first runs, which isMarked treats as nothing marked.
   */
  EventRef filterSet;

  /**
   * Answers yes only when filters collapse rather than hide, the frame itself carries a filter
   * mark, it has not already been revealed for this thread, and some frame reachable from it has a
   * nonzero summary and is in the filter marks.
   */
  public static boolean canExpandFiltered(SnapshotDatabase snapshot, ProfileThread thread, int frameId, ProfileMetric[] summaries, NodeIndex expansionState) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (summaries == null) throw new IllegalArgumentException("Parameter 4 must not be null");
    if (expansionState == null) throw new IllegalArgumentException("Parameter 5 must not be null");

    if (!CallFrame.isValid(frameId)) {
      return false;
    }
    FilterManager filterManager = FilterManager.getInstance();
    // With collapse off no expansion is offered at all.
    boolean isHideAllMode = !filterManager.collapse;
    if (isHideAllMode) {
      return false;
    }

    EventRef filterSet = filterManager.getFilterMarks(snapshot);
    boolean isRepresented = filterSet.isSet(frameId);
    if (!isRepresented) {
      return false;
    }
    
    // find may return null when the thread has no state yet; isMarkedIn then reports the frame as
    // unmarked.
    CallTreeFilter expansion = expansionState.find(thread);
    return !isMarkedIn(expansion, frameId) && matchesFilter(snapshot, summaries, filterSet, thread, frameId);
  }

  @SuppressWarnings("unchecked")
  public static void expandFiltered(SnapshotDatabase snapshot, TreeTable<? extends Row> table, ProfileThread thread, int frameId, ProfileMetric[] summaries, NodeIndex expansionState) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (table == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (summaries == null) throw new IllegalArgumentException("Parameter 5 must not be null");
    if (expansionState == null) throw new IllegalArgumentException("Parameter 6 must not be null");

    // getOrCreate ensures the thread has a CallTreeFilter whose bit set collectChain can write
    // into.
    MarkedNodes expansion = expansionState.getOrCreate(thread).collectChain(snapshot, summaries, thread, frameId);
    expansionState.add(expansion);
    // The refresh must follow add so the rebuilt rows reflect the new marks before the frame's row
    // is searched for.
    table.refreshTree();
    
    TreeTable<Row> ttable = (TreeTable<Row>) table;
    // The row may be absent after the refresh, in which case nothing is expanded or scrolled.
    Row selection = findNode(thread, frameId, ttable);
    if (selection != null) {
      ttable.expandValue(selection);
      SwingUtils.ensureLeadRowVisible(ttable);
    }
  }

  /**
   * Walks the table's model for the row of this thread whose frame index equals frameId; returns
   * null when none matches.
   */
  private static Row findNode(ProfileThread thread, final int frameId, TreeTable<Row> ttable) {
    final ObjectRef result = new ObjectRef();
    new NodeFinder(ttable.getDataModel(), thread, frameId, result).walk();
    return (Row)result.getValue();
  }
  
  /**
   * Marks frameId, then follows a chain downward: while the current frame has exactly one
   * reachable frame with a nonzero summary and that frame's method is filtered, that frame is
   * marked and becomes the next step. The walk stops after TreeAutoExpander.MAX_LEVELS - 1 steps,
   * so with a limit of 5 at most frameId plus four more frames are marked.
   */
  private MarkedNodes collectChain(SnapshotDatabase snapshot, ProfileMetric[] summaries, ProfileThread thread, int frameId) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (summaries == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    EventRef filterSet0 = filterSetFor(snapshot);
    MarkedNodes visibleNodes = new MarkedNodes(thread);
    
    visibleNodes.markNode(filterSet0, frameId);

    FilterManager filterManager = FilterManager.getInstance();
    int allocationId = frameId;
    int singleMatch = findSoleMatch(snapshot, summaries, thread, allocationId);
    int MAX_BACKTRACK = TreeAutoExpander.MAX_LEVELS - 1;
    for (int i = 0; (i < MAX_BACKTRACK) && CallFrame.isValid(singleMatch) && filterManager.isFilteredFrame(snapshot.getMethodOrNull(singleMatch)); i++) {
      visibleNodes.markNode(filterSet0, singleMatch);
      singleMatch = findSoleMatch(snapshot, summaries, thread, singleMatch);
    }
    return visibleNodes;
  }

  /**
   * Counts filtered-out callers above frameId for the collapsed caller label; 0 when the frame is
   * invalid, collapse is off, or the frame itself is filter-marked.
   */
  public static int countFilteredCallers(SnapshotDatabase snapshot, ProfileThread thread, int frameIdGiven, NodeIndex expansionState) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (expansionState == null) throw new IllegalArgumentException("Parameter 4 must not be null");

    int frameId = frameIdGiven;
    if (!CallFrame.isValid(frameId)) {
      return 0;
    }
    FilterManager filterManager = FilterManager.getInstance();
    boolean isHideAllMode = !filterManager.collapse;
    if (isHideAllMode) {
      return 0;
    }
    
    EventRef hiddenNodes = filterManager.getFilterMarks(snapshot);
    boolean isRepresented = hiddenNodes.isSet(frameId);
    if (isRepresented) {
      return 0;
    }
    
    // Starts at -1, so the result is one less than the run of filtered-out ancestors: with parent
    // and grandparent filtered out and the next ancestor visible, the loop runs twice and returns
    // 1; a single filtered parent gives 0.
    int n = -1;

    CallTreeFilter expansionState0 = expansionState.find(thread);
    // walk up through the parents while they are filtered out
    frameId = snapshot.getFrameParent(frameId);
    while (CallFrame.isValid(frameId) && FilterManager.isFilteredOut(hiddenNodes, expansionState0, frameId)) {
      n++;
      frameId = snapshot.getFrameParent(frameId);
    }
    
    return n;    
  }

  /**
   * Reveals the whole run of filtered-out ancestors above frameId in one step, marking each until
   * the first ancestor that is not filtered out, then selects (rather than expands) the frame's
   * row and scrolls to it.
   */
  @SuppressWarnings("unchecked")
  public static void collectFiltered(SnapshotDatabase snapshot, TreeTable<? extends Row> table, ProfileThread thread, int frameId, NodeIndex expansionState) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (table == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (expansionState == null) throw new IllegalArgumentException("Parameter 5 must not be null");

    CallTreeFilter existing = expansionState.getOrCreate(thread);
    EventRef filterSet = existing.filterSetFor(snapshot);
    MarkedNodes visibleNodes = new MarkedNodes(thread);
    
    FilterManager filterManager = FilterManager.getInstance();
    EventRef hiddenNodes = filterManager.getFilterMarks(snapshot);
    
    int allocationId = snapshot.getFrameParent(frameId);
    while (CallFrame.isValid(allocationId) && FilterManager.isFilteredOutBy(hiddenNodes, filterSet, allocationId)) {
      visibleNodes.markNode(filterSet, allocationId);
      allocationId = snapshot.getFrameParent(allocationId);
    }
    
    expansionState.add(visibleNodes);
    table.refreshTree();

    TreeTable<Row> t = (TreeTable<Row>) table;
    Row selection = findNode(thread, frameId, t);
    if (selection != null) { 
      t.selectValue(selection);
      SwingUtils.ensureLeadRowVisible(t);
    }
  }

  /**
   * Returns the thread's bit set, replacing it when it is missing or its capacity is below the
   * snapshot's row count.
   */
  private EventRef filterSetFor(SnapshotDatabase snapshot) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    EventRef filterSet0 = filterSet;

    EventRef out;
    // Example: an old set of capacity 100 and a snapshot with 150 rows takes a fresh set from
    // getAllocationMap and copies each set bit from index 1 to 99 into it, so earlier reveals
    // survive the growth.
    if (filterSet0 == null || filterSet0.getCapacity() < snapshot.getTableRowCount()) {
      EventRef bitSet0 = snapshot.getAllocationMap();
      if (filterSet0 != null) {
        int max = filterSet0.getCapacity();
        for (int i = 1; i < max; i++) {
          if (filterSet0.get(i)) {
            bitSet0.set(i);
          }
        }
      }
      // Stored back so later calls and isMarked see the grown set.
      filterSet = bitSet0;
      out = bitSet0;
    } else {
      out = filterSet0;
    }
    if (out != null) return out;
    throw new IllegalStateException("Method must not return null");
  }
  
  /**
   * Return single matching call frame. 
   */
  private static int findSoleMatch(SnapshotDatabase snapshot, ProfileMetric[] summaries, ProfileThread thread, int frameId) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (summaries == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    int[] reachable = ReachableObjects.collectReachable(frameId, snapshot, null);
    // 0 doubles as nothing found yet; a second match returns 0 at once, so the result is a frame
    // id only when exactly one reachable frame has a nonzero value.
    int singleMatch = 0;
    for (int cci : reachable) {
      if (AcceptFilter.hasNonZeroAt(thread, cci, summaries)) {
        if (singleMatch != 0) {
          return 0;
        }
        singleMatch = cci;
      }
    }
    return singleMatch;
  }
  
  /**
   * True as soon as one frame reachable from cci both has a nonzero summary for the thread and is
   * set in filterSet; false when none does, including when nothing is reachable.
   */
  public static boolean matchesFilter(SnapshotDatabase snapshot, ProfileMetric[] summaries, EventRef filterSet, ProfileThread thread,
      int cci) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (summaries == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (filterSet == null) throw new IllegalArgumentException("Parameter 3 must not be null");

    for (int m : ReachableObjects.collectReachable(cci, snapshot, null)) {
      if (AcceptFilter.hasNonZeroAt(thread, m, summaries) && filterSet.isSet(m)) {
        return true;
      }
    }
    return false;
  }

  public boolean isMarked(int cci) {
    EventRef filterSet0 = filterSet;
    return filterSet0 != null && filterSet0.isSet(cci);
  }

  /**
   * Null-safe form used where the thread may have no expansion state yet.
   */
  public static boolean isMarkedIn(CallTreeFilter filterState, int cci) {
    return filterState != null && filterState.isMarked(cci);
  }
  
}
