/*
 * Reads one telemetry column per plotted record: valueAt maps the chart index to the snapshot's
 * record index through the data source, asks the database for the column value and scales it by
 * factor.
 */
package com.alvero.chart.series;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;

import java.awt.Color;

/**
 * A curve of one telemetry column of a snapshot: the column's value at each sampled record, times
 * a factor (1024 turns kilobytes into bytes). The column follows SnapshotDatabase.getTelemetryValue:
 * 0..11 the built-in values, 1000 the sum of 7 and 8, a negated string id an extension key.
 */
public class TableSeries extends Series<SampleBlock> {
  protected final SnapshotDatabase database;
  protected final int column;
  protected final long factor;

  public TableSeries(SnapshotDatabase database, SeriesStyle style, Color color, String title, int column, long factor) {
    super(style, color, title);
    this.database = database;
    this.column = column;
    this.factor = factor;
  }

  @Override
  public long valueAt(int index) {
    // A column value of 3 with factor 1024 gives 3072; a factor of 1 leaves values unchanged.
    return database.getTelemetryValue(dataSource.getRecordIndex(index), column) * factor;
  }
}
