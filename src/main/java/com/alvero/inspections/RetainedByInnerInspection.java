/*
 * Configures an inspection whose result chunks come from RetainedObjectFinder. collectChunks
 * stores the retained size of the whole object set in totalRetained, then hands the set to the
 * finder, whose constructor does the scan. createResultTable shows the chunks in an
 * InnerBackRefsInspectionResults table.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.IgnoreFilteredOption;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;

public final class RetainedByInnerInspection extends AbstractChunkInspection {
  private static final String NAME = "Objects retained by inner class back references";
  private static final String INSPECTION_NAME = NAME + " inspection";
  long totalRetained;

  public RetainedByInnerInspection(HeapSnapshot snapshot, SnapshotObject candidates, InspectionsPanel panel) {
    super(NAME, snapshot, candidates, "retained-by-inner", panel);
  }

  protected ChunkTableEditor createInspection() {
    return new InnerBackRefsInspectionResults(this, getSnapshot());
  }

  @Override
  protected ChunkProvider collectChunks(SnapshotObject objectSet) {
    // Computed before the finder runs, over the full set passed in rather than over the surviving
    // objects.
    totalRetained = objectSet.getSnapshot().getDominatorComputer().getRetainedSize(objectSet);
    return new RetainedObjectFinder(getSnapshot(), objectSet);
  }

  @Override
  protected String getDescription() {
    String result = "Find objects retained via synthetic back reference of its inner classes.\nProblem: such objects are potential memory leaks.";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  protected OptionControl[] createOptions() {
    // The only option offered is ignore-filtered.
    return new OptionControl[]{
        new IgnoreFilteredOption(this)
    };
  }

  @Override
  protected ChunkTable createResultTable() {
    return createInspection();
  }
}
