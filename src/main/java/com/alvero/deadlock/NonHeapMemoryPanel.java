/*
 * Builds the non-heap memory view: a chart and a form with a pool selector and Used, Alloc. and
 * Limit labels, combined by create into a SplitPanel. The selector starts empty.
 * NonHeapMemoryUpdater fills it through populateSelector on its first sample with a real index,
 * which registers one color per pool plus an aggregate entry and selects the aggregate. Each
 * selection change calls refreshChart to rebuild the curves. Telemetry values are read as
 * kilobytes and multiplied by 1024 before they are formatted as bytes.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.AggregatePoolInfo;
import com.alvero.snapshot.PoolInfo;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.SwingUtils;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.TableSeries;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.util.Asserts;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

public final class NonHeapMemoryPanel {
   private static final long KB_FACTOR = 1024L;
   private final SnapshotDatabase profile;
   private final TelemetryForm<SampleBlock> panel;
   private final CurveChart<SampleBlock> chart;
   private final ItemComboBox<PoolInfo> selector;
   private final PeriodicUpdater updater;
   /**
    * A LinkedHashMap keeps insertion order, which is also the order of the combo box: the
    * aggregate first, then the pools from last to first.
    */
   final HashMap<PoolInfo, Color> seriesColors;

   public static SplitPanel create(SnapshotDatabase database, AxisLayout<SampleBlock> axisLayout) {
      if (database == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (axisLayout == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
         NonHeapMemoryPanel memoryPanel = new NonHeapMemoryPanel(database, axisLayout);
         SplitPanel splitPanel = new SplitPanel(memoryPanel.chart, memoryPanel.panel);
         if (splitPanel == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return splitPanel;
         }
      }
   }

   private NonHeapMemoryPanel(SnapshotDatabase database, AxisLayout<SampleBlock> axisLayout) {
      if (database == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (axisLayout == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
         this.seriesColors = new LinkedHashMap<>();
         this.profile = database;
         // Starts with no items; selectedPool would throw until populateSelector installs a model.
         this.selector = SwingUtils.createComboBox(new PoolInfo[0]);
         // Any change of selected pool replaces the curves and refreshes the labels for the
         // current depth.
         SwingUtils.onItemChanged(this.selector, new Runnable() {
            public void run() {
               NonHeapMemoryPanel.this.refreshChart();
            }
         });
         this.panel = new TelemetryForm<>(axisLayout, "Non-Heap Memory", this.selector);
         this.chart = GraphUtils.createGraph(database, axisLayout, TimeUnit2.BYTES, 512000L, "Non-heap memory");
         // Each label shows the unknown placeholder until the updater has its first valid index.
         JLabel usedLabel = new JLabel(Formats.orUnknown(null));
         this.panel.addRow("Used:", usedLabel);
         JLabel allocatedLabel = new JLabel(Formats.orUnknown(null));
         this.panel.addRow("Alloc.:", allocatedLabel);
         JLabel limitLabel = new JLabel(Formats.orUnknown(null));
         this.panel.addRow("Limit:", limitLabel);
         this.panel.layoutRows();
         this.updater = new NonHeapMemoryUpdater(this, database, this.chart, allocatedLabel, usedLabel, limitLabel);
      }
   }

   String formatAllocated(int index) {
      PoolInfo pool = this.selectedPool();
      // The pool's level column is read as allocated memory; e.g. a stored 2048 becomes 2097152
      // bytes.
      String text = Formats.formatBytes(this.profile.getTelemetryValue(index, pool.getLevel()) * 1024L);
      if (text == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return text;
      }
   }

   final String formatUsed(int index) {
      PoolInfo pool = this.selectedPool();
      // The pool's count column is read as used memory, scaled from kilobytes the same way.
      String text = Formats.formatBytes(this.profile.getTelemetryValue(index, pool.getCount()) * 1024L);
      if (text == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return text;
      }
   }

   final String formatLimit() {
      PoolInfo pool = this.selectedPool();
      // The limit is a fixed pool property in kilobytes, not a per-sample value, so no index is
      // needed.
      String text = Formats.formatBytes(pool.getSize() * 1024L);
      if (text == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return text;
      }
   }

   /**
    * Called once by the updater, before any label formatting, because the formatters need a
    * selected pool.
    */
   final void populateSelector() {
      DefaultComboBoxModel<PoolInfo> model = new DefaultComboBoxModel<>();
      // registerPools fills seriesColors, and its keys in insertion order become the model's
      // items.
      AggregatePoolInfo aggregate = registerPools(this.profile, this.seriesColors);

      for (PoolInfo pool : this.seriesColors.keySet()) {
         model.addElement(pool);
      }

      this.selector.setModel(model);
      // The aggregate is the default selection; refreshChart is then called directly so the curves
      // match the new model.
      this.selector.setSelectedItem(aggregate);
      this.selector.setRenderer(new PoolColorProvider(this));
      this.refreshChart();
   }

   public static AggregatePoolInfo registerPools(SnapshotDatabase database, HashMap<PoolInfo, Color> colors) {
      if (database == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (colors == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
         AggregatePoolInfo aggregate = new AggregatePoolInfo(database);
         // The aggregate takes the last palette color, the same one used for each allocated line
         // in seriesFor.
         colors.put(aggregate, Series.PALETTE[Series.PALETTE.length - 1]);
         PoolInfo[] pools = getPools(database);

         // Pool i gets PALETTE[i]. The downward loop inserts them in reverse, so pools p0, p1, p2
         // are stored after the aggregate as p2, p1, p0.
         for(int i = pools.length - 1; i >= 0; --i) {
            colors.put(pools[i], Series.PALETTE[i]);
         }

         if (aggregate == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return aggregate;
         }
      }
   }

   private static PoolInfo[] getPools(SnapshotDatabase database) {
      if (database == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         PoolInfo[] pools = database.getNonHeapPools();
         if (pools == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return pools;
         }
      }
   }

   /**
    * The curves are replaced first, then the labels are refreshed for the profile's current depth.
    */
   private void refreshChart() {
      PoolInfo pool = this.selectedPool();
      this.chart.setCurves(seriesFor(this.profile, pool, this.seriesColors));
      int depth = this.profile.getDepth();
      this.updater.refresh(depth);
   }

   public static List<? extends Series<SampleBlock>> seriesFor(SnapshotDatabase database, PoolInfo selected, HashMap<PoolInfo, Color> colors) {
      if (database == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (selected == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else if (colors == null) {
         throw new IllegalArgumentException("Parameter 3 must not be null");
      } else {
         ArrayList series = new ArrayList();
         PoolInfo[] pools;
         // The aggregate expands to one used line per pool; with no pools it falls back to its own
         // used line.
         if (selected instanceof AggregatePoolInfo) {
            pools = getPools(database);
            if (pools.length == 0) {
               pools = new PoolInfo[]{selected};
            }
         } else {
            pools = new PoolInfo[]{selected};
         }

         for (PoolInfo pool : pools) {
            Color color = colors.get(pool);
            if (color == null) {
               Asserts.fail();
            }

            // Additive lines stack, so with the aggregate selected the top of the stack traces
            // total used memory. Each series scales its column by 1024 to bytes.
            series.add(new TableSeries(database, SeriesStyle.ADDITIVE_LINE, color, "Used " + pool.getName(), pool.getCount(), 1024L));
         }

         // One allocated line is always added for the selected entry, e.g. two pools plus this
         // line give three series.
         series.add(new TableSeries(database, SeriesStyle.DOMINATING_LINE, Series.PALETTE[Series.PALETTE.length - 1], "Allocated " + selected.getName(), selected.getLevel(), 1024L));
         if (series == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return series;
         }
      }
   }

   private PoolInfo selectedPool() {
      // Throws while the selector is empty, so callers must run only after populateSelector.
      PoolInfo pool = this.selector.getSelectedValue();
      if (pool == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return pool;
      }
   }
}
