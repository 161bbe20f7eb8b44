/*
 * Builds the fixed set of basic telemetry chart panels from the snapshot database. collect adds
 * them in this order: CPU usage, thread count, heap, non-heap, loaded classes and two GC collector
 * charts, then an optional GC pauses chart and an optional object allocation chart. The allocation
 * chart appears only if setCounterValue received the "total_objects_created" name before collect
 * ran, because that call creates objectCounter. Each panel gets the next index counting from 1, so
 * the indices of the optional charts depend on which of them are present. find returns the
 * BasicTelemetry instance among the counter sources read from a snapshot.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.AggregatePoolInfo;
import com.alvero.snapshot.AllPoolsInfo;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.deadlock.ClassLoadingViews;
import com.alvero.deadlock.CpuPanel;
import com.alvero.deadlock.CpuTelemetry;
import com.alvero.deadlock.GcCollectorsView;
import com.alvero.deadlock.HeapMemoryView;
import com.alvero.deadlock.NonHeapMemoryPanel;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.ui.laf.LafTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class BasicTelemetry extends CounterSource
{
  static final String TITLE = "Basic Telemetry";
  static final String TELEMETRY_NAME = "basic_telemetry";
  private static final String C_TOTAL_OBJECTS_CREATED = "total_objects_created";
  public static final String OBJECT_ALLOCATION_TITLE = "Object Allocation Recording";

  public static final TimeUnit2 SCALE = TimeUnit2.ABSOLUTE_SCALABLE_PER_SEC;
  public static final String GC_PAUSES_TITLE = "GC Pauses";

  /**
   * Stays null until setCounterValue sees the objects-created counter name; collect uses it to
   * decide whether the allocation chart and its header row are added.
   */
  public Counter objectCounter;
  CallStats gcPauses;

  public BasicTelemetry(SnapshotDatabase snapshot) {
    super(snapshot, TITLE);
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  @Override
  protected boolean isEmpty() {
    // Returns false in every case, so collect always adds the heap chart for this source.
    return false;
  }

  @Override
  public final void setCounterValue(String name, int id) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (C_TOTAL_OBJECTS_CREATED.equals(name)) {
      // A later call with the same name replaces the counter with one bound to the new id; any
      // other name is ignored.
      objectCounter = new Counter(this, id);
    }
  }

  @Override
  public void collect(AxisLayout<SampleBlock> layout, ArrayList<ChartPanel> charts) {
    if (layout == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (charts == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // The pre-increment numbers the charts 1, 2, 3 and so on in the order they are added. Without
    // the optional charts the second GC chart gets 7; GC pauses would then take 8 and allocation
    // 9, or 8 if there are no pauses.
    int telemetryIndex = 0;

    charts.add(new ChartPanel(layout, this, ++telemetryIndex, "CPU Usage", TimeUnit2.PERCENTS,
        CpuTelemetry.cpuSeries(database)));

    charts.add(new ChartPanel(layout, this, ++telemetryIndex, "Thread Count", TimeUnit2.ABSOLUTE,
        CpuPanel.threadSeries(database)));

    AllPoolsInfo heapInfo;
    // The heap chart is added only when this source reports itself as not empty.
    if (!isEmpty()) {
      // The same map instance is passed first to createRootItem and then to createSeries.
      HashMap map = new HashMap<>();
      heapInfo = HeapMemoryView.createRootItem(database, map);
      charts.add(new ChartPanel(layout, this,  ++telemetryIndex, "Heap Memory", TimeUnit2.BYTES,
          HeapMemoryView.createSeries(database, heapInfo, map)));
    }

    HashMap nmMap = new HashMap<>();
    AggregatePoolInfo nhRoot = NonHeapMemoryPanel.registerPools(database, nmMap);
    charts.add(new ChartPanel(layout, this,  ++telemetryIndex, "Non-Heap Memory", TimeUnit2.BYTES,
        NonHeapMemoryPanel.seriesFor(database, nhRoot, nmMap)));

    charts.add(new ChartPanel(layout, this,  ++telemetryIndex, "Loaded Classes", TimeUnit2.ABSOLUTE,
        ClassLoadingViews.classLoadingSeries(database)));

    // Adds two collector charts. c picks the collector name, and the series argument is 7 for the
    // first chart and 8 for the second.
    for (int c = 1; c <= 2; c++) {
      charts.add(new ChartPanel(layout, this,  ++telemetryIndex, "GC: " + GcCollectorsView.collectorName(database, c),
          TimeUnit2.ABSOLUTE_PER_SEC,
          Collections.singletonList(GcCollectorsView.collectorSeries(database, (c == 1) ? 7 : 8))));
    }

    // The GC pauses chart is added only when gcPauses holds a value; its panel comes from
    // buildDurationSeries and not from a ChartPanel constructor here.
    if (gcPauses != null) {
      charts.add(gcPauses.buildDurationSeries(this, layout, GC_PAUSES_TITLE,  ++telemetryIndex));
    }

    if (objectCounter != null) {
      ChartPanel p = new ChartPanel(layout, this,  ++telemetryIndex, OBJECT_ALLOCATION_TITLE, SCALE,
          Collections.singletonList(BasicTelemetry.createObjectsCreatedSeries(database, objectCounter)));
      // Adds a header row that shows the same counter labelled "Objects created" next to the
      // chart.
      p.header.addRow(new ValueRow(p.header, "Objects created", objectCounter));
      charts.add(p);
    }

  }

  /**
   * Wraps the counter in a RateCounter drawn as a filled histogram, using the objects-created
   * theme color and the legend "Objects created". Both arguments must be non-null.
   */
  public static Series<SampleBlock> createObjectsCreatedSeries(SnapshotDatabase snapshot, Counter counter) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (counter == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    RateCounter rateCounter = new RateCounter(snapshot, counter, SeriesStyle.FILLED_HISTOGRAM, LafTheme.OBJECTS_CREATED_COLOR, "Objects created", 0, 1L);
    if (rateCounter != null) {
      return rateCounter;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Returns the first BasicTelemetry in the order readCounters yields the sources, and throws
   * IllegalStateException when there is none.
   */
  public static BasicTelemetry find(SnapshotDatabase snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (CounterSource source : CounterList.readCounters(snapshot)) {
      if (source instanceof BasicTelemetry) {
        BasicTelemetry telemetry = (BasicTelemetry)source;
        if (telemetry != null) {
          return telemetry;
        }
        throw new IllegalStateException("Method must not return null");
      }
    }

    throw new IllegalStateException();
  }
}
