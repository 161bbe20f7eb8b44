/*
 * Draws each event's time range as a bar placed against the model's whole time span. A single
 * RangeBar is shared by every cell and reset before each use. Events still open are filled with a
 * different color and extended to the model's last time. formatRange gives the same range as text
 * in milliseconds.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.RangeBar;
import com.alvero.ui.Spacing;
import com.alvero.deadlock.Formats;
import com.alvero.deadlock.TimeScale;
import com.alvero.ui.laf.LafTheme;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.CellRenderer2;
import com.alvero.treetable.HorizontalAlignment;
import org.jetbrains.annotations.NotNull;

import java.awt.Dimension;

import javax.swing.JComponent;

public final class TimeRangeRenderer implements CellRenderer2<TimelineEvent> {

  final RangeBar bar;
  final TimelinePanel view;

  public TimeRangeRenderer(TimelinePanel view) {
    this.view = view;
    bar = new RangeBar(TimelinePanel.closedEventColor);
    bar.setLineColor(LafTheme.BLUE);
    // The bar is 7 line heights wide and 10 pixels tall.
    bar.setPreferredSize(new Dimension(7 * Spacing.lineHeight.pixels, 10));
  }

  @Override
  public final @NotNull JComponent createComponent(@NotNull CellRenderState<? extends TimelineEvent> state) {
    // The bar is shared across cells, so state from the previously drawn cell must be cleared
    // first.
    bar.reset();
    
    long firstLong = view.model.getFirstTime();
    long secondLong = view.model.getLastTime();
    // The span counts both ends and is never below 1, e.g. first 100 and last 199 give 100, and
    // equal times give 1.
    long diff = Math.max(secondLong - firstLong + 1, 1);
    
    TimelineEvent t = state.value;
    long start = t.getFirstLong();
    long finish = t.getSecondLong();

    // Long.MAX_VALUE as the end value marks an event that has not ended.
    boolean open = finish == Long.MAX_VALUE;
    if (open) {
      // an open event is drawn up to the end of the model range
      bar.setFillColor(TimelinePanel.openEventColor);
      finish = secondLong;
    } else {
      bar.setFillColor(TimelinePanel.closedEventColor);
    }

    // Offsets are taken from the model's first time, e.g. first 100, start 150 and finish 180 draw
    // from 50 to 80 of the total.
    bar.setStart(start - firstLong);
    bar.setEnd(finish - firstLong);
    bar.setTotal(diff);
    return bar;
  }

  public @NotNull String formatRange(@NotNull Object row) {
    TimelineEvent e = (TimelineEvent) row;
    long secondLong = view.model.getLastTime();
    
    long start = e.getFirstLong();
    long finish = e.getSecondLong();

    boolean open = finish == Long.MAX_VALUE;
    if (open) {
      bar.setFillColor(TimelinePanel.openEventColor);
      finish = secondLong;
    } else {
      bar.setFillColor(TimelinePanel.closedEventColor);
    }

    // Dividing by 1,000,000 truncates before formatting in milliseconds, e.g. 2,500,000,000
    // becomes 2500.
    return Formats.formatDuration(start / 1000000, TimeScale.MILLIS) + " - " + Formats.formatDuration(finish / 1000000, TimeScale.MILLIS);
  }

  @Override
  public @NotNull HorizontalAlignment getHorizontalAlignment() {
    return HorizontalAlignment.FILL;
  }
}
