/*
 * Wraps a CpuEstimationPanel in a border-layout panel that shows CPU usage estimated for a time
 * filter and event. It carries one message for when there is no data and another for when there
 * are too few stack trace samples. The create factory builds the variant that event views update.
 * createForPlotter ties the panel to a timeline selection, puts a threads panel on top and
 * registers a refresh with the selection model through a TabSelectionListener. Every update goes
 * through updateData, which hands the filter and event to the estimation view.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.TimeFilter;
import com.alvero.snapshot.TimeRangeFilter2;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.report.UsageStatistics;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class CpuUsagePanel extends JPanel {
  public static final String TITLE = "CPU Usage Estimation";
  public static final String ACTION_LABEL = "Estimate CPU Usage";
  public static final String HINT_MESSAGE = "To estimate CPU usage, select time rage in the graph above";
  public static final String EMPTY_RANGE_MESSAGE =
      "Impossible to estimate CPU usage for selected time range, because\n" +
          "it does not contain sufficient number of recorded stack trace" +
          " samples.\n" +
          "Possibly the range is too short, or stack trace telemetry was disabled.\n" +
          "\n" + "Hints:\n" +
          "\n" +
          "- Select a wider range\n" +
          "\n" +
          "- Click on the graph to see nearest available stack trace\n";

  public static CpuUsagePanel create(final SnapshotDatabase database) {
    if (database == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Passes a probes key and texts that point the user to the popup menu of the event views; the
    // last text is shown when the selected events hold too few samples.
    final CpuUsagePanel result = new CpuUsagePanel(database, "probes.estimated.calltree", "To update this view, use 'Estimate CPU Usage' in popup menu in 'Events by Table', 'Event Timeline', or 'Event Call Tree' tabs", "Impossible to estimate CPU usage for selected event(s),\n" + "because there are no sufficient stack trace samples available in the event(s) time range.\n" +
        "Possibly the event(s) are too short, or stack trace telemetry was disabled.\n" +
        "\n" + "Hints:\n" +
        "\n" +
        "- To see the code which caused the event, see the event's stack trace, if available\n" +
        "\n" +
        "- Estimate CPU usage for an enclosing event\n" +
        "\n" +
        "- Estimate CPU usage for a nearby time range, opening the event in telemetry graph");
    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  public static CpuUsagePanel createForPlotter(
    final SnapshotDatabase database,
    final SelectionModel selectionModel
  ) {
    if (database == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (selectionModel == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    final CpuUsagePanel usagePanel =
        new CpuUsagePanel(database, "plotter.estimated.calltree", HINT_MESSAGE, EMPTY_RANGE_MESSAGE);
    final CpuThreadsPanel threadsPanel = new CpuThreadsPanel(selectionModel);
    usagePanel.setNorthComponent(threadsPanel);

    // Reads the current selection on each run. With an interval, both bounds are multiplied by
    // 1,000,000 into a TimeRangeFilter2 (start 3 becomes 3,000,000) and that filter's thread count
    // is shown. With no interval, the view gets a null filter and the threads panel is hidden.
    final Runnable refreshRunnable = new Runnable() {
      @Override
      public void run() {
        final TimeInterval timeInterval = selectionModel.getInterval();
        if (timeInterval != null) {
          final TimeRangeFilter2 filter = new TimeRangeFilter2(null, timeInterval.start * 1000000L, timeInterval.end * 1000000L);
          usagePanel.updateData(filter, null);
          threadsPanel.showThreadCount(filter.count());
        }
        else {
          usagePanel.updateData(null, null);
        }

        threadsPanel.setVisible(timeInterval != null);
        threadsPanel.showRange(timeInterval);
      }
    };
    selectionModel.addListener(new TabSelectionListener(refreshRunnable, usagePanel));
    // Runs once right away so the panel matches the selection present at creation, before any
    // listener call.
    refreshRunnable.run();

    if (usagePanel == null) throw new IllegalStateException("Method must not return null");

    return usagePanel;
  }

  private final CpuEstimationPanel view;

  /**
   * The third and fourth arguments become the no-data and not-enough-data texts of the inner view,
   * and all four must be non-null.
   */
  public CpuUsagePanel(
    final SnapshotDatabase bridge,
    final String key,
    final String view,
    final String empty
  ) {
    super(new BorderLayout());

    if (bridge == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (key == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (view == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    if (empty == null) throw new IllegalArgumentException("Parameter 4 must not be null");

    UsageStatistics.tagByOwnClass(this);
    this.view = new CpuEstimationPanel(bridge, key);
    add(this.view, BorderLayout.CENTER);
    this.view.setNoDataText(view);
    this.view.setNotEnoughDataText(empty);
  }

  private JComponent northComponent;

  /**
   * Swaps the component in the NORTH slot: the previous one is removed first, and passing null
   * just clears the slot.
   */
  public final void setNorthComponent(final JComponent component) {
    if (northComponent != null) remove(northComponent);
    if (component != null) {
      add(component, BorderLayout.NORTH);
    }
    northComponent = component;
  }

  public final void updateData(
      final TimeFilter timeFilter,
      final EventRef method
  ) {
    this.view.update(timeFilter, method);
  }
}
