/*
 * Lists in a hover tooltip up to five snapshot events that occurred near the hovered time, each as
 * one truncated row of time, category and message. The event lookup is fetched from the session on
 * first use and kept; if it yields null, it is asked again on later calls and no rows are added.
 */
package com.alvero.ui.chart.series.renderers;

import com.alvero.chart.series.CurveChart;
import com.alvero.deadlock.GraphUtils;
import com.alvero.deadlock.MessageLookup;
import com.alvero.deadlock.MessageRecord;
import com.alvero.deadlock.TimeScale;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.snapshot.BitSetCursor;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;

import java.awt.FontMetrics;

public final class TooltipRenderer implements RecordRenderer<SampleBlock> {
  private final SnapshotDatabase session;
  private MessageRecord eventIndex;

  public TooltipRenderer(final SnapshotDatabase session) {
    if (session == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.session = session;
  }

  @Override
  public void paintRow(CurveChart<SampleBlock> model, int index, long time, boolean isHover, FormPanel2 out) {
    if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (out == null) throw new IllegalArgumentException("Parameter 5 must not be null");

    // Rows are only added while hovering.
    if (!isHover) return;

    ensureIndex();
    if (eventIndex == null) return;

    final TimeModel timeScale = model.getTimeScale();
    final SampledRecordSource timeIndex = model.getTimeIndex();
    // Tolerance: Spacing.toPixels(0.5) passed through the scale's percentToUnits and truncated to
    // long; events within this of time match.
    long maxDiff = (long) timeScale.getScale().percentToUnits(Spacing.toPixels(0.5));

    final EventTable et = eventIndex.table;
    final StringValue text = eventIndex.message;
    final StringValue category = eventIndex.category;
    int count = 0;

    final FontMetrics fontMetrics = out.getFontMetrics(out.getFont());

    // The time index's source must be a SnapshotDatabase, or the cast fails.
    final SnapshotDatabase snapshot = (SnapshotDatabase) timeIndex.getSource();
    for (BitSetCursor cursor = snapshot.cursorFor(et); cursor.hasNext();) {
      final int event = cursor.next();
      // Start times are divided by 1,000,000 to compare with time, e.g. 5,000,000,000 becomes
      // 5,000; NearestEventAction applies the inverse.
      final long eventTimeMillis = et.getStartTime(event) / 1000 / 1000;
      if (Math.abs(time - eventTimeMillis) <= maxDiff) {
        // After five rows, the sixth matching event adds "And more..." and ends the scan.
        if (count >= 5) {
          out.addLabelRow("And more...");
          break;
        }

        final StringBuilder sb = new StringBuilder();
        sb.append(GraphUtils.formatTimeForMode(session, eventTimeMillis, TimeScale.MILLIS)).append(": ");
        final String catString = category.formatText(event, "");
        // Empty categories and the category Profiler are left out, giving rows of the form time:
        // category | message or time: message.
        if (!catString.isEmpty() && !catString.equals("Profiler")) sb.append(catString).append(" | ");
        sb.append(text.formatText(event, ""));
        final String str = sb.toString();
        out.addLabelRow(SwingUtils.truncateEnd(str, Spacing.toPixels(50.0), fontMetrics));
        count++;
      }
    }
  }

  private void ensureIndex() {
    if (eventIndex == null) {
      eventIndex = MessageLookup.lookupMessage(session);
    }
  }
}
