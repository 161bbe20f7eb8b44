/*
 * Declares the "Sparse primitive arrays" inspection. createOptions builds the percent and length
 * options. collectChunks records the selection size and runs SparseArrayFinder with the options'
 * values. createResultTable returns a SparsePrimitiveArraysInspector whose waste bar uses the
 * recorded size. collectChunks dereferences both option fields, so createOptions has to run first.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.MinArrayLengthOption;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;

public final class SparsePrimitiveArraysInspection extends AbstractChunkInspection {
  private static final String NAME = "Sparse primitive arrays";
  private static final String INSPECTION_NAME = "Sparse primitive arrays inspection";
  private NumberOption minRatioOption;
  private NumberOption minCountOption;
  /**
   * The selection size read by PrimitiveWasteHandler as its bar total; it holds 0 until
   * collectChunks has run.
   */
  long overhead;

  public SparsePrimitiveArraysInspection(HeapSnapshot _snapshot, SnapshotObject _selection, InspectionsPanel inspectionsPanel) {
    super(NAME, _snapshot, _selection, "sparse-primitive-arrays", inspectionsPanel);
  }

  protected ChunkTableEditor createInspector() {
    return new SparsePrimitiveArraysInspector(this, getSnapshot());
  }

  @Override
  protected ChunkProvider collectChunks(SnapshotObject _selection) {
    // overhead is taken from the selection before the scan, so the totals describe the same
    // objects the finder walks.
    overhead = _selection.getSnapshot().getDominatorComputer().getSize(_selection);
    // The ratio becomes minPercent and the length becomes minCount. With the defaults, arrays of
    // at least 100 elements whose nullPercent is 50 or more are kept.
    return new SparseArrayFinder(getSnapshot(), _selection, minRatioOption.getIntValue(), minCountOption.getIntValue());
  }

  @Override
  protected String getDescription() {
    String string = "Find arrays of primitive types with big number of 0 elements.\nProblem: possible memory waste.\nPossible solution: use alternate data structures e.g. maps or rework algorithms.";
    if (string == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return string;
  }

  @Override
  protected OptionControl[] createOptions() {
    // The defaults are 50 for the percent and 100 for the minimum array length.
    minRatioOption = new MinRatioPrimitiveOption(this, "Show arrays with at least ", 50, "% of 0 elements", "min-sparse-ratio");
    minCountOption = new MinArrayLengthOption(this, 100);
    return new OptionControl[]{minRatioOption, minCountOption};
  }

  @Override
  protected ChunkTable createResultTable() {
    // Every call returns a new SparsePrimitiveArraysInspector for this inspection.
    return createInspector();
  }
}
