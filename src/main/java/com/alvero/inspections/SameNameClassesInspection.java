/*
 * Wires the classes-with-same-name inspection: collectChunks builds a SameNameClassesFactory over
 * the snapshot and the given roots, and the results table is a SameNameClassesRun.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;

public final class SameNameClassesInspection extends AbstractChunkInspection {
  public SameNameClassesInspection(HeapSnapshot snapshot, SnapshotObject roots,
      InspectionsPanel panel) {
    super(DISPLAY_NAME, snapshot, roots, "classes-with-same-name", panel);
  }

  /**
   * A new table is built on each call; createResultTable delegates here.
   */
  protected ChunkTableEditor filterCandidates() {
    return new SameNameClassesRun(getSnapshot());
  }

  @Override protected ChunkProvider collectChunks(SnapshotObject roots) {
    return new SameNameClassesFactory(getSnapshot(), roots);
  }

  @Override protected String getDescription() {
    return "Finds identically named classes loaded in multiple class loaders.";
  }

  @Override protected OptionControl[] createOptions() {
    // The inspection has no user options, so it returns an empty array.
    return new OptionControl[0];
  }

  @Override protected ChunkTable createResultTable() {
    return filterCandidates();
  }

  private static final String INSPECTION_NAME = "Classes with same name inspection";
  private static final String DISPLAY_NAME = "Classes with same name";
}
