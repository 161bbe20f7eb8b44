/*
 * Telemetry form showing one metric as a total plus its change over the last five minutes and the
 * last minute; subclasses choose the metric through getMetricIndex and format it through
 * formatValue. The constructor adds the three rows and lays them out once. It then creates a
 * TotalsUpdater, which calls updateLabels with a record index.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.AxisLayout;
import com.alvero.util.Asserts;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TelemetryTotalsPanel extends TelemetryForm<SampleBlock> {
  /**
   * All three labels show the unknown text until the first update.
   */
  protected final JLabel totalLabel = new JLabel(Formats.orUnknown(null));
  protected final JLabel last5MinLabel;
  protected final JLabel lastMinLabel;

  protected TelemetryTotalsPanel(@NotNull AxisLayout<SampleBlock> axes,
                                 @NotNull SnapshotDatabase telemetry,
                                 @NotNull String title,
                                 @Nullable JComponent extraComponent) {
    super(axes, title, extraComponent);
    addRow("Total:", totalLabel);

    last5MinLabel = new JLabel(Formats.orUnknown(null));
    addRow("In last 5 mins.:", last5MinLabel);

    lastMinLabel = new JLabel(Formats.orUnknown(null));
    addRow("In last min.:", lastMinLabel);

    layoutRows();
    new TotalsUpdater(this, telemetry, this, telemetry);
  }

  protected void updateLabels(@NotNull SnapshotDatabase telemetry, int recordIndex) {
    // -1 means there is no record to show, so every label reverts to the unknown text.
    if (recordIndex == -1) {
      String unknownValue = Formats.orUnknown(null);
      totalLabel .setText(unknownValue);
      last5MinLabel.setText(unknownValue);
      lastMinLabel .setText(unknownValue);
    }
    else {
      int metricIndex = getMetricIndex();

      int totalValue    = telemetry.getTelemetryValue(recordIndex, metricIndex);
      totalLabel .setText(formatValue(totalValue));

      long recordTimestamp = telemetry.getStartTime(recordIndex);

      // Window values are differences. If the metric is 120 at this record and 90 at the record
      // nearest to 300,000 earlier in start time (five minutes when times are milliseconds), the
      // label shows 30.
      int fiveMinuteIndex = GraphUtils.nearestRecordIndex(telemetry, recordTimestamp - 5 * 60 * 1000L);
      // The earlier lookup must not land after the current record.
      if (fiveMinuteIndex > recordIndex) {
        Asserts.fail();
      }

      int fiveMinuteValue = telemetry.getTelemetryValue(fiveMinuteIndex, metricIndex);
      last5MinLabel.setText(formatValue(totalValue - fiveMinuteValue));

      int oneMinuteIndex  = GraphUtils.nearestRecordIndex(telemetry, recordTimestamp - 60 * 1000L);
      if (oneMinuteIndex > recordIndex) {
        Asserts.fail();
      }

      int oneMinuteValue  = telemetry.getTelemetryValue(oneMinuteIndex,  metricIndex);
      lastMinLabel.setText(formatValue(totalValue - oneMinuteValue));
    }
  }

  protected abstract int getMetricIndex();
  protected abstract String formatValue(int value);
}
