/*
 * Totals row for the garbage collection chart that follows the collector picked in the view's
 * combo. On each label update the base class refreshes the totals first. Then any collector entry
 * still at its default is given a name read from the snapshot. The combo model is rebuilt only
 * when a name changed, and the selected entry is kept across the rebuild. The metric shown is the
 * selected collector's sortKey, and values are formatted as counts.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.AxisLayout;

class GcCollectorsTotals extends TelemetryTotalsPanel {
  final GcCollectorsView view;

  public GcCollectorsTotals(GcCollectorsView view, AxisLayout axisLayout) {
    // The view's profile and combo go to the base class, so the totals read the same snapshot the
    // view charts.
    super(axisLayout, view.profile, "Garbage Collections", view.collectorCombo);
    this.view = view;
  }

  @Override
  protected void updateLabels(SnapshotDatabase p, int d) {
    if (p == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    super.updateLabels(p, d);
    // A negative depth updates the totals only and leaves the collector labels untouched.
    if (d < 0)
      return;
    boolean changed = false;
    // Entries already renamed are not looked up again. Minor reads property id 1 and major reads
    // id 2, not their keys 7 and 8.
    if (this.view.minorCollector.isDefault()) {
      String str = GcCollectorsView.describeCollector(p, 1);
      // A null description leaves the entry at its default, so it is tried again on the next
      // update.
      if (str != null) {
        this.view.minorCollector.label = str;
        changed = true;
      }
    }
    if (this.view.majorCollector.isDefault()) {
      String str = GcCollectorsView.describeCollector(p, 2);
      if (str != null) {
        this.view.majorCollector.label = str;
        changed = true;
      }
    }
    // A new model carries its own selection, so the model is rebuilt only on a change, with the
    // current entry read first and restored.
    if (!changed)
      return;
    CollectorEntry collectorEntry = this.view.selectedCollector();
    this.view.collectorCombo.setModel(this.view.collectorModel());
    this.view.collectorCombo.setSelectedItem(collectorEntry);
    this.view.collectorCombo.revalidate();
    // Revalidating and repainting the parent let the new label width take effect.
    this.view.collectorCombo.getParent().repaint();
  }

  @Override
  protected int getMetricIndex() {
    // Read on every totals refresh, so picking another collector in the combo switches the metric
    // the totals show.
    return this.view.selectedCollector().sortKey;
  }

  @Override
  protected String formatValue(int value) {
    String str = Formats.formatValue(value);
    if (str == null) throw new IllegalStateException("Method must not return null");
    return str;
  }
}
