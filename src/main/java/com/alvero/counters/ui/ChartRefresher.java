/*
 * Builds the chart list on the first refresh, and on each refresh updates the tree, its expanded
 * rows and each visible chart's header. The first build creates the CounterList, asks the host to
 * populate the charts and wires each chart's hide box to the panel's toggle action. Between
 * refreshes, emptyRoots remembers which root parts had isEnabled() true, so later refreshes expand
 * only the roots that have just changed.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.deadlock.PeriodicUpdater;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.chart.series.AxisLayout;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import javax.swing.JComponent;

class ChartRefresher extends PeriodicUpdater<SampleBlock> {
  /**
   * Roots whose isEnabled() was true at the end of the previous refresh.
   */
  @NotNull final ArrayList<ChartPart> emptyRoots = new ArrayList<ChartPart>();
  @NotNull final SnapshotDatabase database;
  @NotNull final AxisLayout axisLayout;
  @NotNull final ChartListPanel panel;

  ChartRefresher(ChartListPanel panel, RecordSource recordSource,
                 JComponent component, SnapshotDatabase database, AxisLayout axisLayout) {
    super(recordSource, component);
    this.panel = panel;
    this.database = database;
    this.axisLayout = axisLayout;
  }

  @Override
  protected void refresh(int version) {
    // The delay panel shows only while a controller exists and no telemetry has arrived yet.
    if (database.getController() != null) {
      if (database.telemetry.isEmpty()) {
        panel.host.delayPanel.setVisible(true);
        panel.host.noDataPanel.setVisible(false);
      } else {
        panel.host.delayPanel.setVisible(false);
      }
    }
    boolean firstBuild = false;
    if (panel.counters != null || version == - 1) {
      Assertions.fail();
    } else {
      // Reached while counters is still null. The list is built once, and the no-data panel shows
      // when the counter count property is below 1.
      firstBuild = true;
      panel.counters = new CounterList(database, axisLayout);
      panel.host.populateCharts();
      for (ChartPanel chart : panel.getCharts()) {
        ChartHeader header = chart.header;
        header.hideCheckBox.addActionListener(panel.createToggleAction(chart));
      }
      panel.host.noDataPanel.setVisible(!CounterList.hasCounters(database));
    }

    if (panel.counters != null) {
      panel.tree.refreshTree();
      ArrayList<ChartPart> toExpand = new ArrayList<ChartPart>();
      ChartPart[] all = (ChartPart[]) panel.tree.getDataModel().getRootNodes();
      // The first build expands every root whose isEnabled() is false. Later refreshes expand such
      // a root only if it is in emptyRoots, for example a group that was listed with no events
      // last time and now has them.
      if (firstBuild) {
        for (ChartPart part : all) {
          if (! part.isEnabled()) {
            toExpand.add(part);
          }
        }
      } else {
        for (ChartPart part : all) {
          if (! part.isEnabled() && emptyRoots.contains(part)) {
            toExpand.add(part);
          }
        }
      }
      panel.tree.expandValues(toExpand.toArray(ChartPart.EMPTY_ARRAY));
      emptyRoots.clear();
      for (ChartPart part : all) {
        if (part.isEnabled()) {
          emptyRoots.add(part);
        }
      }
      // Each visible chart's header is updated with the host's index range for its time index, and
      // then its visibility is reapplied from VisibilityState.
      for (ChartPanel chart : panel.getVisibleCharts()) {
        SampledRecordSource recordSource = chart.chart.getTimeIndex();
        int[] range = panel.host.getIndexRange(recordSource);
        ChartHeader header = chart.header;
        header.update(true, range[0], range[1]);
        chart.setVisible(panel.visibility.isChartVisible(chart));
      }
    }
  }
}
