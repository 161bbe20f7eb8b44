/*
 * Contract for adding rows that describe one record, by index and time, to a form panel.
 */
package com.alvero.ui.chart.series.renderers;

import com.alvero.chart.series.CurveChart;
import com.alvero.ui.FormPanel2;

public interface RecordRenderer<RecordType> {
  void paintRow(CurveChart<RecordType> model, int index, long time, boolean isHover, FormPanel2 out);
}
