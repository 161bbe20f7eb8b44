/*
 * Finds arrays whose elements are all the same. createOptions makes a minimum-array-length option
 * with a default of 100. collectChunks records wastedBytes and builds DuplicateValueGroups with
 * that length, and the rows appear in an ArrayInspection table.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.MinArrayLengthOption;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;

public final class SameElementArraysInspection extends AbstractChunkInspection {
  private static final String NAME = "Arrays with all the same elements";
  private static final String RESULTS_NAME = "Arrays with all the same elements inspection";
  private NumberOption minSizeOption;

  long wastedBytes;

  public SameElementArraysInspection(HeapSnapshot snapshot, SnapshotObject objects, InspectionsPanel panel) {
    super(NAME, snapshot, objects, "arrays-with-all-same-elements-arrays", panel);
  }

  protected ChunkTableEditor filterCandidates() {
    return new ArrayInspection(this, getSnapshot());
  }

  @Override
  protected ChunkProvider collectChunks(SnapshotObject objects) {
    // wastedBytes is the dominator-computer size of the whole query set, taken before any
    // grouping, so it covers every queried object rather than only the matching arrays.
    wastedBytes = objects.getSnapshot().getDominatorComputer().getSize(objects);
    // minSizeOption is set only in createOptions, which must run first, or this line throws
    // NullPointerException.
    return new DuplicateValueGroups(getSnapshot(), objects, minSizeOption.getIntValue());
  }

  @Override
  protected String getDescription() {
    return "Find arrays such that all their elements are the same.\n" +
        "Problem: possible memory waste.\n" +
        "Possible solution: use alternate data structures e.g. maps or rework algorithms.";
  }

  @Override
  protected OptionControl[] createOptions() {
    minSizeOption = new MinArrayLengthOption(this, 100);
    return new OptionControl[] { minSizeOption };
  }

  @Override
  protected ChunkTable createResultTable () {
    // Each call builds a new table through filterCandidates.
    return filterCandidates();
  }
  
}
