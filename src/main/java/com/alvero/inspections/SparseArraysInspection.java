/*
 * Declares the "Sparse arrays" inspection. createOptions builds the minimum-ratio and
 * minimum-length options. collectChunks records the selection size and runs PercentageGrouper with
 * the options' current values. createResultTable supplies a SparseArraysInspector whose waste bar
 * reads that recorded size. createOptions must run before collectChunks, which dereferences both
 * option fields.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.MinArrayLengthOption;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;

public final class SparseArraysInspection extends AbstractChunkInspection {
  private static final String NAME = "Sparse arrays";
  private static final String INSPECTION_NAME = "Sparse arrays inspection";
  private NumberOption minRatioOption;
  private NumberOption minCountOption;
  /**
   * The size of the last scanned selection, which WasteHandler uses as its bar total; it is 0
   * until collectChunks runs.
   */
  long overhead;

  public SparseArraysInspection(HeapSnapshot _snapshot, SnapshotObject _selection, InspectionsPanel inspectionsPanel) {
    super(NAME, _snapshot, _selection, "sparse-arrays", inspectionsPanel);
  }

  protected ChunkTableEditor createInspector() {
    return new SparseArraysInspector(this, getSnapshot());
  }

  @Override
  protected ChunkProvider collectChunks(SnapshotObject _selection) {
    // overhead is stored before grouping, so the bar totals refer to the same selection whose
    // arrays are listed.
    overhead = _selection.getSnapshot().getDominatorComputer().getSize(_selection);
    // The ratio option becomes the minimum percent and the length option the minimum count for the
    // grouping.
    return new PercentageGrouper(getSnapshot(), _selection, minRatioOption.getIntValue(), minCountOption.getIntValue());
  }

  @Override
  protected String getDescription() {
    String string = "Find arrays with big number of 'null' elements.\nProblem: possible memory waste.\nPossible solution: use alternate data structures e.g. maps or rework algorithms.";
    if (string == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return string;
  }

  @Override
  protected OptionControl[] createOptions() {
    // The defaults are 50 for the ratio and 10 for the minimum array length.
    minRatioOption = new MinRatioOption(this, "Show arrays with at least ", 50, "% of 'null' elements", "min-sparse-ratio");
    minCountOption = new MinArrayLengthOption(this, 10);
    return new OptionControl[]{minRatioOption, minCountOption};
  }

  @Override
  protected ChunkTable createResultTable() {
    // Each call creates a fresh SparseArraysInspector bound to this inspection.
    return createInspector();
  }
}
