/*
 * Passes each record-source update to its DataPanel, which then rebuilds its formatter from the
 * builder's records.
 */
package com.alvero.chart.series;

import com.alvero.snapshot.RecordListener;
import com.alvero.snapshot.RecordSource;
import org.jetbrains.annotations.NotNull;

class DataListener implements RecordListener {

  final DataPanel panel;

  public DataListener(DataPanel panel) {
    this.panel = panel;
  }

  @Override
  public void onUpdate(@NotNull RecordSource source) {
    panel.refreshData();
  }
}
