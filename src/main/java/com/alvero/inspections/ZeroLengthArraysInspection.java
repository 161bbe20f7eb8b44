/*
 * Inspection that reports zero-length arrays of the same type. collectChunks runs
 * ZeroLengthArrayProvider on the snapshot, using the minimum-waste option's value as the
 * threshold. The resulting groups appear in a ZeroLengthArraysResults table whose export name is
 * INSPECTION_NAME.
 */
package com.alvero.inspections;

import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.export.ExportName;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.MinWasteOption;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;

public final class ZeroLengthArraysInspection extends AbstractChunkInspection {
  private static final String NAME = "Zero length arrays";
  private static final String INSPECTION_NAME = "Zero length arrays inspection";

  public ZeroLengthArraysInspection(HeapSnapshot heap, SnapshotObject chunk, InspectionsPanel panel) {
    super(NAME, heap, chunk, "zero-length-arrays", panel);
  }

  @NotNull
  protected ChunkTableEditor createResultsView() {
    return new ZeroLengthArraysResults(this, getSnapshot(), new ExportName(INSPECTION_NAME), "Run inspection to see the results");
  }

  @Override
  protected ChunkProvider collectChunks(SnapshotObject input) {
    // option is set only in createOptions, which must run first. Groups whose wasted bytes fall
    // below this value are dropped.
    return new ZeroLengthArrayProvider(getSnapshot(), input, option.getIntValue());
  }

  @Override
  protected String getDescription() {
    return "Find multiple instances of zero-length arrays of particular type.\n" +
        "Problem: memory waste and additional load for garbage collector.\n" +
        "Possible solution: use per class empty array singleton, e.g. via a static field in the class.";
  }

  private NumberOption option;

  @Override
  protected OptionControl[] createOptions() {
    // MinWasteOption supplies the byte threshold that collectChunks reads through getIntValue.
    option = new MinWasteOption(this);
    return new OptionControl[]{option};
  }

  @NotNull
  @Override
  protected ChunkTable createResultTable() {
    // Each call builds a new results table.
    return createResultsView();
  }
}
