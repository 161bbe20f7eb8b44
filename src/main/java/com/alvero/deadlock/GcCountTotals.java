/*
 * Totals row for the collection count chart. It reads from the record passed in and follows the
 * collection picked in the view's combo. Label updates are held at depth -1 until the view reports
 * its colors loaded. On a limited profile the chart title is replaced after each full update.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.AxisLayout;

class GcCountTotals extends TelemetryTotalsPanel {
  final GcCountView view;

  public GcCountTotals(GcCountView owner, AxisLayout axisLayout, SnapshotDatabase record) {
    super(axisLayout, record, "Garbage Collections", owner.collectionCombo);
    this.view = owner;
  }

  @Override
  protected void updateLabels(SnapshotDatabase p, int d) {
    if (p == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Until the combo has been filled there is no collection to read, so depth -1 is passed
    // instead of the real depth.
    if (!this.view.colorsLoaded) {
      super.updateLabels(p, -1);
      return;
    }
    super.updateLabels(p, d);
    // Checked after every full update, so the replacement title is applied again each time.
    if (this.view.profile.isLimited()) this.view.collectionsChart.setTitle("Not available in Silverlight");
  }

  /**
   * Uses the profile's current depth. Before the colors load, this still takes the -1 branch
   * above.
   */
  public void refreshChart() {
    updateLabels(this.view.profile, this.view.profile.getDepth());
  }

  @Override
  protected int getMetricIndex() {
    // Throws while the combo has no selection, that is, before refreshCombo has run.
    return this.view.selectedCollection().id;
  }

  @Override
  protected String formatValue(int value) {
    // Formatted as a plain value, not as a duration as GcTimeTotals does.
    String str = Formats.formatValue(value);
    if (str == null) throw new IllegalStateException("Method must not return null");
    return str;
  }
}
