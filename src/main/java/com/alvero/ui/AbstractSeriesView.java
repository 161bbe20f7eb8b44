/*
 * Base for the metric value cells of a call tree. The constructor passes the metric's advance()
 * and display mode to ValueBar. update filters rows so that subclasses see only RowData, and the
 * small helpers forward values and totals to ValueBar. appendRange rewrites a buffer from the
 * value that was set last.
 */
package com.alvero.ui;

import com.alvero.calltree.RowData;
import com.alvero.calltree.RowNode;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;

/**
 * Value cell of one metric column of a call tree: the metric gives the sign and the display
 * format, and handle fills the cell for one row. A placeholder row, which is no RowData, leaves
 * the cell empty.
 */
public abstract class AbstractSeriesView extends ValueBar<RowNode> {
  /** Text of the row's value range, rebuilt for every row by appendRange. */
  protected final StringBuilder output = new StringBuilder();
  /** The same buffer, under the name the call tree model's column uses. */
  protected final StringBuilder details = output;

  protected AbstractSeriesView(ProfileMetric metric) {
    super(metric.advance(), metric.getDisplayMode());
  }

  protected abstract void handle(RowData row);

  @Override
  protected final void update(RowNode row) {
    // No subclass hook runs for a row that is not RowData.
    if (row instanceof RowData) handle((RowData) row);
  }

  /** The value in display units: value / unitWeight, with one decimal below 1. */
  protected final void setValue(long value, long unitWeight) {
    setFraction(value, unitWeight);
  }

  protected final void appendValue(long value, long unitWeight) {
    setValue(value, unitWeight);
  }

  /** The total the percent column is computed against, in display units. */
  protected final void appendLimit(long limit) {
    setTotal(limit);
  }

  /**
   * Writes the row's exact value and the metric's name into out, e.g. "1234 (CPU Time)", for
   * readers of the cell's text.
   */
  protected final void appendRange(StringBuilder out, RowData row, SnapshotDatabase db, ProfileMetric metric) {
    // Cleared first so the buffer holds a single row's text. getValue must already hold this row's
    // value, so setValue has to run before this method.
    out.setLength(0);
    out.append(getValue()).append(" (").append(metric.getValue()).append(')');
  }

  protected final void updateDetails(StringBuilder out, RowData row, SnapshotDatabase db, ProfileMetric metric) {
    appendRange(out, row, db, metric);
  }
}
