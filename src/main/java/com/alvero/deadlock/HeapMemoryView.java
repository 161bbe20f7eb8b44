/*
 * Static helpers for the heap chart that are used together. createRootItem fills a shared color
 * map once and returns the aggregate. createSeries is then called with that same map whenever
 * curves are needed, so a pool keeps its color across redraws.
 */
package com.alvero.deadlock;

import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.TableSeries;
import com.alvero.snapshot.AllPoolsInfo;
import com.alvero.snapshot.PoolInfo;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Curves of the heap memory chart: one used line per heap pool, stacked, and the allocated heap on
 * top. The heap counterpart of NonHeapMemoryPanel's pool curves.
 */
public final class HeapMemoryView {
  private HeapMemoryView() {
  }

  /**
   * The aggregate of all heap pools, with a color for it (the last palette color) and for every
   * heap pool (pool i takes PALETTE[i]).
   */
  public static AllPoolsInfo createRootItem(SnapshotDatabase database, HashMap<PoolInfo, Color> colors) {
    AllPoolsInfo aggregate = new AllPoolsInfo(database);
    colors.put(aggregate, Series.PALETTE[Series.PALETTE.length - 1]);
    PoolInfo[] pools = database.getMemoryPools();
    // Colors wrap around the palette, so pool i and pool i + PALETTE.length share a color. The
    // pool at index PALETTE.length - 1 also gets the aggregate's color.
    for (int i = pools.length - 1; i >= 0; --i) {
      colors.put(pools[i], Series.PALETTE[i % Series.PALETTE.length]);
    }
    return aggregate;
  }

  /**
   * For the aggregate, the used line of every heap pool (the aggregate's own used line when there
   * are no pools); for a pool, its used line. Values are kilobytes, shown as bytes.
   */
  public static List<? extends Series<SampleBlock>> createSeries(SnapshotDatabase database, PoolInfo selected, HashMap<PoolInfo, Color> colors) {
    PoolInfo[] pools = selected.isAggregate() ? database.getMemoryPools() : new PoolInfo[]{selected};
    // An aggregate over zero pools would otherwise produce only the allocated curve, so it falls
    // back to its own used curve.
    if (pools.length == 0) {
      pools = new PoolInfo[]{selected};
    }
    ArrayList<Series<SampleBlock>> series = new ArrayList<>();
    for (PoolInfo pool : pools) {
      // Each used curve reads the table at pool.getCount(), and ADDITIVE_LINE stacks it on the
      // curves added before it.
      series.add(new TableSeries(database, SeriesStyle.ADDITIVE_LINE, colors.get(pool), "Used " + pool.getName(), pool.getCount(), 1024L));
    }
    // Added last, so the allocated curve, read from the selected item's getLevel() table, comes
    // after every used curve in the list.
    series.add(new TableSeries(database, SeriesStyle.DOMINATING_LINE, Series.PALETTE[Series.PALETTE.length - 1], "Allocated " + selected.getName(), selected.getLevel(), 1024L));
    return series;
  }
}
