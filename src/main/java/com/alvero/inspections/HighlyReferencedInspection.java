/*
 * Finds objects that are referenced by many others. createOptions builds the back-reference
 * threshold (default 100, stored under min-parent-count) and an ignore-filtered option.
 * collectChunks passes the threshold to HeapChunkProvider, which does the grouping, and the rows
 * appear in a HighlyReferencedResults table.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.IgnoreFilteredOption;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;

public final class HighlyReferencedInspection extends AbstractChunkInspection {
  private static final String NAME = "Highly referenced objects";
  private static final String RESULTS_NAME = "Highly referenced objects inspection";
  private NumberOption minBackRefsOption;

  public HighlyReferencedInspection(HeapSnapshot snapshot, SnapshotObject objects, InspectionsPanel panel) {
    super(NAME, snapshot, objects, "highly-referenced", panel);
  }


  protected ChunkTableView createResults() {
    return new HighlyReferencedResults(getSnapshot());
  }

  @Override
  protected ChunkProvider collectChunks(SnapshotObject objects) {
    // minBackRefsOption is assigned only in createOptions, so that method must run before this
    // one, or this line throws NullPointerException.
    return new HeapChunkProvider(getSnapshot(), objects, minBackRefsOption.getIntValue());
  }

  @Override
  protected String getDescription() {
    return "Find objects referenced by a large number of other objects.\n" +
        "Possible problem: incorrect relations between objects in memory, logical errors, non optimal data structures.";
  }

  @Override
  protected OptionControl[] createOptions() {
    // The threshold option rejects any value below 2.
    minBackRefsOption = new HighlyReferencedThresholdOption(this, "Show objects with at least ", 100, " back references", "min-parent-count");
    return new OptionControl[] { minBackRefsOption, new IgnoreFilteredOption(this) };
  }

  @Override
  protected ChunkTable createResultTable() {
    // Each call builds a new table through createResults.
    return createResults();
  }

}
