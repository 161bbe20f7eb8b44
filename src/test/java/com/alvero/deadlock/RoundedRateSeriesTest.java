/*
 * Checks RoundedRateSeries over a cumulative count series. Each value is the count's growth since
 * the previous record divided by the elapsed seconds, rounded up when it is not zero, and 0 at the
 * first record.
 */
package com.alvero.deadlock;

import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.obfuscator.timeline.RecordCursor;
import com.alvero.obfuscator.timeline.RecordCursorTest;

import org.junit.jupiter.api.Test;

import java.awt.Color;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The GC charts of the performance charts show collections per second: the growth of the
 * cumulative collection count between two sampled records over the time between them.
 */
class RoundedRateSeriesTest {
  @Test
  void collectionsPerSecondFromCumulativeCounts() {
    RecordCursorTest.Records records = new RecordCursorTest.Records(0, 1000, 2000, 4000, 8000);
    long[] collections = {0, 3, 3, 8, 9};
    Series<Long> count = new Series<Long>(SeriesStyle.FILLED_HISTOGRAM, Color.ORANGE, "Collections") {
      @Override
      public long valueAt(int index) {
        // The series index goes through the cursor to a record index, so the counts line up with
        // the record times.
        return collections[dataSource.getRecordIndex(index)];
      }
    };
    @SuppressWarnings({"rawtypes", "unchecked"})
    Series rate = new RoundedRateSeries(count);
    RecordCursor<Long> cursor = new RecordCursor<>(records);
    cursor.setThreshold(1);
    rate.setDataSource(cursor);

    assertEquals(0, rate.valueAt(0));
    assertEquals(3, rate.valueAt(1));
    // No collection in the interval: no rate, not a rounded-up one.
    assertEquals(0, rate.valueAt(2));
    // Five collections (8 minus 3) over the two seconds from 2000 to 4000 give 2.5, shown as 3.
    assertEquals(3, rate.valueAt(3));
    // One collection in four seconds still shows.
    assertEquals(1, rate.valueAt(4));
  }
}
