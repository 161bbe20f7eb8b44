/*
 * Writes a chart's data as CSV: a header row, then one row per sample of the chart's time index,
 * with every cell wrapped in double quotes. Each row starts with the sample's timestamp. It then
 * holds one numeric column per visible curve, then one text column per visible curve that is a
 * ProbeTextLine, so such curves appear twice. The detail curves are picked once in the
 * constructor, while the numeric columns are read from the chart's visible curves on each write.
 */
package com.alvero.export;

import com.alvero.Constants;
import com.alvero.counters.ui.ProbeTextLine;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.Series;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.util.UnexpectedValueException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public final class ChartCsvWriter {

  private final CurveChart<?> chart;
  /**
   * Visible ProbeTextLine curves at construction time, in the chart's order; they add the trailing
   * " detail" columns in both the header and the rows.
   */
  private final ArrayList<ProbeTextLine> detailSeries;

  public ChartCsvWriter(CurveChart<?> chart) {
    if (chart == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.chart = chart;
    this.detailSeries = new ArrayList<ProbeTextLine>();
    for (Series curve : chart.getVisibleCurves()) {
      if (curve instanceof ProbeTextLine) {
        detailSeries.add((ProbeTextLine) curve);
      }
    }
  }

  public void writeTo(Writer w) throws IOException {
    if (w == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    writeHeader(w);
    writeRows(w);
  }

  private void writeHeader(Writer w) throws IOException {
    if (w == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    w.append("\"Uptime (ms)\"");
    for (Series curve : chart.getVisibleCurves()) {
      w.append(",\"").append(curve.legendText);
      TimeUnit2 format = chart.scaleFor(curve);
      // The unit suffix comes from the curve's scale: a curve named Heap with BYTES gives the cell
      // "Heap (bytes)", while per-second counts get "/s" with no space. A TimeUnit2 value not
      // listed here throws, so any new value must be added here.
      switch (format) {
        case ABSOLUTE:
        case ABSOLUTE_SCALABLE:
          break;
        case BYTES:
          w.append(" (bytes)");
          break;
        case BYTES_PER_SEC:
          w.append(" (bytes/s)");
          break;
        case DURATION_MS:
          w.append(" (ms)");
          break;
        case DURATION_MKS:
          w.append(" (mks)");
          break;
        case PERCENTS:
          w.append(" (%)");
          break;
        case ABSOLUTE_PER_SEC:
        case ABSOLUTE_SCALABLE_PER_SEC:
          w.append("/s");
          break;
        default:
          throw new UnexpectedValueException(format);
      }
      w.append("\"");
    }
    for (Series curve : detailSeries) {
      w.append(",\"").append(curve.legendText).append(" detail\"");
    }
    w.append(Constants.LINE_SEPARATOR);
  }

  private void writeRows(Writer w) throws IOException {
    List<? extends Series> visibleCurves = chart.getVisibleCurves();
    SampledRecordSource timeIndex = chart.getTimeIndex();
    int count = timeIndex.getCount();
    for (int i = 0; i < count; ++i) {
      w.append("\"");
      w.append(Long.toString(timeIndex.getTimestamp(i)));
      w.append("\"");
      for (Series curve : visibleCurves) {
        w.append(",\"");
        w.append(Long.toString(curve.valueAt(i)));
        w.append("\"");
      }

      for (ProbeTextLine curve : detailSeries) {
        w.append(",\"");
        // Detail text is free-form, so embedded quotes are doubled to keep the cell inside its
        // quotes; the numeric cells hold only digits and a sign.
        w.append(Exporter.escapeQuotes(curve.formatValue(i)));
        w.append("\"");
      }
      w.append(Constants.LINE_SEPARATOR);
    }

  }

}
