/*
 * Reads counter definitions from snapshot properties, has each resulting CounterSource produce its
 * charts, and groups the charts by group name into a sorted list of ChartGroup. readCounters turns
 * numbered properties into one CounterSource per name and type and passes each field with its
 * property index. The GC pause counter is handed to the basic telemetry source instead of being
 * kept as its own entry. compareItems orders groups and charts by index and then by label.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.AxisLayout;
import com.alvero.util.Assertions;
import com.alvero.util.CollectionUtils;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

final class CounterList {
  private final ArrayList<ChartGroup> groups;

  public CounterList(@NotNull SnapshotDatabase database, @NotNull AxisLayout<SampleBlock> axisLayout) {
    groups = new ArrayList<ChartGroup>();
    ArrayList<CounterSource> counters = readCounters(database);
    ArrayList<ChartPanel> charts = new ArrayList<ChartPanel>();
    for (CounterSource counter : counters) {
      counter.collect(axisLayout, charts);
    }
    // Groups are created in the order their first chart appears and sorted only afterwards,
    // together with the charts inside each group.
    HashMap<String, ChartGroup> groupByName = new HashMap<String, ChartGroup>();
    for (ChartPanel chart : charts) {
      String name = chart.getGroupName();
      ChartGroup group = groupByName.get(name);
      if (group == null) {
        group = new ChartGroup(name);
        groupByName.put(name, group);
        groups.add(group);
      }
      group.charts.add(chart);
    }
    groups.sort(this::compareItems);
    for (ChartGroup group : groups) {
      group.charts.sort(this::compareItems);
    }
  }

  @NotNull
  public ArrayList<ChartGroup> getGroups() {
    return groups;
  }

  public static boolean hasCounters(@NotNull SnapshotDatabase database) {
    return countCounters(database) >= 1;
  }

  /**
   * A missing or unparsable count property counts as 0, which means no counters.
   */
  private static int countCounters(@NotNull SnapshotDatabase database) {
    return StringUtils.parseIntOrDefault(database.getStringProperty("tele.counter.count"), 0);
  }

  @NotNull
  public static ArrayList<CounterSource> readCounters(@NotNull SnapshotDatabase database) {
    ArrayList<CounterSource> counters = new ArrayList<CounterSource>();
    final BasicTelemetry stats = new BasicTelemetry(database);
    {
      HashMap<String, CounterSource> result = new HashMap<String, CounterSource>();
      String gcCounterKey = null;
      int n = countCounters(database);
      // Indexes run from 1 up to the count inclusive, and a missing property at an index is
      // skipped.
      for (int i = 1; i <= n; i++) {
        String id = "tele.counter.id." + i;
        String value = database.getStringProperty(id);
        if (value == null) continue;
        final String NAME = "name=";
        final int nameOffset = value.indexOf(NAME);
        final String TYPE = "type=";
        final int typeOffset = value.indexOf(TYPE);
        final String FIELD = "field=";
        final int fieldOffset = value.indexOf(FIELD);
        // Each part ends one character before the next key, and the field drops the last
        // character. For example, name=Foo,type=read,field=bytes_sum} gives name Foo, type read
        // and field bytes_sum.
        String name = value.substring(nameOffset + NAME.length(), typeOffset - 1);
        String type = value.substring(typeOffset + TYPE.length(), fieldOffset - 1);
        String field = value.substring(fieldOffset + FIELD.length(), value.length() - 1);
        // Fields with the same name and type go to one CounterSource, which receives each field
        // together with its index i.
        String key = name + type;
        CounterSource counter = result.get(key);
        if (counter == null) {
          if ("disposable_resource".equals(type)) {
            counter = new DisposableResourceStats(database, name);
          } else if (ReadCounter.READ_TYPE.equals(type)) {
            counter = new ReadCounter(database, name);
          } else if ("write".equals(type)) {
            counter = new WriteStats(database, name);
          } else if ("call".equals(type)) {
            counter = new CallStats(database, name);
            // A GC pause counter of type call or call_mks is remembered by key and is always built
            // as CallStats, so the cast below holds.
            if (name.equals(GcPauseHolder.GC_PAUSE)) gcCounterKey = key;
          } else if ("call_mks".equals(type)) {
            if (name.equals(GcPauseHolder.GC_PAUSE)) {
              gcCounterKey = key;
              counter = new CallStats(database, name);
            } else {
              counter = new CallMksStats(database, name);
            }
          } else if ("basic_telemetry".equals(type)) {
            counter = stats;
          } else {
            // An unknown type produces no counter, and its fields are dropped.
            continue;
          }
          result.put(key, counter);
        }
        counter.setCounterValue(field, i);
      }
      // If no GC pause counter was seen, the key is null, remove finds nothing and gcPauses
      // becomes null.
      stats.gcPauses = (CallStats) result.remove(gcCounterKey);
      CollectionUtils.addAll(counters, result.values());
    }
    // The basic telemetry source is always included, even when no property named it.
    if (! counters.contains(stats)) counters.add(stats);
    counters.sort(Comparator.comparing(counter -> counter.name));
    return counters;
  }

  /**
   * Throws for parts of different classes. Otherwise it orders by getIndex and breaks ties by
   * label ignoring case; for example, equal indexes with labels cpu and Alloc put Alloc first.
   */
  public int compareItems(@NotNull ChartPart o1, @NotNull ChartPart o2) {
    if (! o1.getClass().equals(o2.getClass())) {
      throw new UnexpectedValueException(o1, o2);
    }
    int index1 = o1.getIndex();
    int index2 = o2.getIndex();
    if (index1 != index2) {
      return Assertions.compare(index1, index2);
    } else {
      return o1.getLabel().compareToIgnoreCase(o2.getLabel());
    }
  }
}
