/*
 * Paints one readout row for a chart that has a single curve: a dot in the curve's color, then the
 * legend text and the curve's value at the given index divided by the snapshot's processor count.
 * The value is formatted as a percent, and the label is cut to a fixed pixel width.
 */
package com.alvero.telemetry.cpu;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.DotIcon;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.deadlock.Formats;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.Series;
import com.alvero.ui.chart.series.renderers.RecordRenderer;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.util.Asserts;

import java.awt.FontMetrics;
import java.util.List;

public final class CpuUsageLabelPainter implements RecordRenderer<SampleBlock>
{
  private final SnapshotDatabase snapshot;

  public CpuUsageLabelPainter(SnapshotDatabase snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.snapshot = snapshot;
  }

  @Override
  public void paintRow(CurveChart<SampleBlock> chart, int index, long time, boolean isCurrent, FormPanel2 f)
  {
    if (chart == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (f == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    List series = chart.getCurves();
    // Exactly one curve is expected, and a different count trips the assertion; only the first
    // curve is painted.
    if (series.size() != 1) {
      Asserts.fail();
    }

    Series s = (Series) series.get(0);
    f.addIcon(new DotIcon(s.color));
    // Divides the raw value by the processor count, so 200 with 4 processors shows as 50. The
    // leading space keeps the text apart from the dot icon.
    String label = " " + s.legendText + ": " + Formats.formatValue(s.valueAt(index) / snapshot.getProcessorCount(), TimeUnit2.PERCENTS);
    FontMetrics fontMetrics = f.getFontMetrics(f.getFont());
    // The label is cut at its end to Spacing.toPixels(50.0) pixels, measured with the metrics of
    // the form's current font.
    f.addLabelRow(SwingUtils.truncateEnd(label, Spacing.toPixels(50.0), fontMetrics));
  }
}
