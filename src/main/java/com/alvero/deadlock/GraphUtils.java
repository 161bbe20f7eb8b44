/*
 * Static helpers for timeline charts: scrolling a view to a selection, binary-searching
 * time-sorted samples for the one nearest a timestamp, choosing formatters and format strings from
 * a source's ClockMode, and building and configuring CurveChart instances. indexAtOrBefore and
 * indexAtOrAfter build on nearestIndex, and formatTimeForMode hands clock-mode formatting to
 * formatTime. The methods keep no state, and each public one rejects null object arguments with
 * IllegalArgumentException before doing any work.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.actions.ActionGroup;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.ChartBuilder;
import com.alvero.chart.series.CurveChart;
import com.alvero.obfuscator.timeline.ClockMode;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeCursor;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.ui.timeline.DataSourceIndex;
import com.alvero.ui.timeline.RadioOptionModel;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

public final class GraphUtils {
  /**
   * The view is scrolled such that if range.primary != null the primary point is centered.
   * If primary not set the range is centered if it fits into the view width,
   * otherwise the range start is placed at 0.382 of the view width.
   */
  public static void scrollToRange(SelectionModel range, TimeCursor view, TimeModel model, int width) {
    if (range == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (view == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (model == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    TimePoint primary = range.getPrimary();
    TimeInterval interval = range.getInterval();
    // A selection with neither a primary point nor an interval leaves the view where it is.
    if (primary == null && interval == null) {
      return;
    }
    int base;
    if (primary != null) {
      // Centers the primary point. With width 800 and the point at tick 1500, base is 1500 - 400 =
      // 1100; the clamp keeps points near the start from giving a negative position.
      base = Math.max(0, model.timeToTick(primary.time) - width / 2);
    } else {
      int start = model.timeToTick(interval.start);
      int end = model.timeToTick(interval.end);
      if (end - start <= width) {
        // The interval fits, so its midpoint goes to the view center. With start 200, end 400 and
        // width 600, base is max(0, 300 - 300) = 0.
        base = Math.max(0, (start + end) / 2 - width / 2);
      } else {
        // The interval is wider than the view, so its start is placed 0.382 of the width in from
        // the left edge. With width 1000 and start 5000, base is 5000 - 382 = 4618.
        base = Math.max(0, start - (int) (.382 * width));
      }
    }
    // base is in ticks and is converted back to time for the cursor, clamped at zero once more.
    view.setPosition(Math.max(0, model.tickToTime(base)));
  }

  /**
   * If the time series has a point with the exact same timestamp return its index,
   * otherwise return closest index, by timestamp. If none, return -1.
   */
  public static int nearestIndex(SampledRecordSource<?> series, long timestamp) {
    if (series == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // depth is the last valid index, so an empty series gives -1 and returns at once.
    int depth = series.getCount() - 1;
    if (depth == -1) {
      return -1;
    }
    int lo = 0;
    // Timestamps at or before the first sample, or at or after the last, map to that end without
    // searching. The binary search below needs timestamps sorted ascending.
    if (timestamp <= series.getTimestamp(lo)) {
      return lo;
    }
    int hi = depth;
    if (series.getTimestamp(hi) <= timestamp) {
      return hi;
    }
    // Using >>> 1 keeps the midpoint correct even if lo + hi overflows int. On a miss the loop
    // ends with hi = lo - 1, so the target lies strictly between samples hi and lo.
    while (lo <= hi) {
      int mid = (lo + hi) >>> 1;
      long timeAtMid = series.getTimestamp(mid);
      if (timeAtMid < timestamp) {
        lo = mid + 1;
      } else {
        if (timeAtMid > timestamp) {
          hi = mid - 1;
        } else {
          return mid;
        }
      }
    }
    long durationA = Math.abs(timestamp - series.getTimestamp(lo));
    long durationB = Math.abs(timestamp - series.getTimestamp(hi));
    // Returns the closer neighbour and prefers lo, the later sample, on a tie. For samples at 10
    // and 20 and timestamp 15, the search ends with lo = 1 and hi = 0; both distances are 5, so
    // index 1 is returned.
    return durationA <= durationB ? lo : hi;
  }

  public static int nearestRecordIndex(RecordSource<?> src, long startTime) {
    if (src == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int lo = src.getCount();
    if (lo == -1) {
      return -1;
    }
    if (startTime <= src.getStartTime(lo)) {
      return lo;
    }
    int hi = src.getDepth();
    if (src.getStartTime(hi) <= startTime) {
      return hi;
    }
    while (lo <= hi) {
      int mid = (lo + hi) >>> 1;
      long timeAtMid = src.getStartTime(mid);
      if (timeAtMid < startTime) {
        lo = mid + 1;
      } else {
        if (timeAtMid > startTime) {
          hi = mid - 1;
        } else {
          return mid;
        }
      }
    }
    long durationA = Math.abs(startTime - src.getStartTime(lo));
    long durationB = Math.abs(startTime - src.getStartTime(hi));
    // Uses the same tie rule as nearestIndex: on equal distance the lo record wins.
    return durationA <= durationB ? lo : hi;
  }

  /**
   * Returns index of the point with timestamp <= {@code timestamp} or -1 if the point does not exist.
   */
  public static int indexAtOrBefore(SampledRecordSource<?> series, long timestamp) {
    if (series == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int index = nearestIndex(series, timestamp);
    if (index == -1) {
      return -1;
    }
    // nearestIndex may return the later neighbour, and stepping back one then gives the sample
    // before it. A timestamp before the first sample returns index 0 with a later time, so 0 - 1 =
    // -1 signals that there is none.
    return series.getTimestamp(index) <= timestamp ? index : index - 1;
  }

  /**
   * Returns index of the point with timestamp >= {@code timestamp} or -1 if the point does not exist.
   */
  public static int indexAtOrAfter(SampledRecordSource<?> series, long timestamp) {
    if (series == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int index = nearestIndex(series, timestamp);
    if (index == -1) {
      return -1;
    }
    if (series.getTimestamp(index) >= timestamp) {
      return index;
    }
    // The nearest sample is earlier, so the next one is the first at or after. For samples 10 and
    // 20 and timestamp 25, nearestIndex returns 1, which is the last index, so the result is -1.
    return index < series.getCount() - 1 ? index + 1 : -1;
  }

  public static TimeFormatter createFormatter(RecordSource<?> series, TimeRuler ruler) {
    if (series == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (ruler == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // UPTIME gives duration labels and CLOCK_TIME gives a ValueFormatAdapter over the series. Any
    // other mode returns null, which TimeRuler.paintComponent treats as drawing no labels.
    ClockMode mode = series.getSamples();
    if (mode == ClockMode.UPTIME) {
      return new UptimeFormatter(ruler);
    } else if (mode == ClockMode.CLOCK_TIME) {
      return new ValueFormatAdapter(series, ruler);
    }
    return null;
  }

  /**
   * Formats as clock time if the source has a time offset, otherwise as duration.
   */
  public static String formatTime(RecordSource<?> src, long time, TimeScale scale) {
    if (src == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (scale == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // getTotalTime serves as the clock offset. A nonzero value turns the relative time into an
    // absolute clock time, and zero falls back to a duration. A null result from either formatter
    // ends in IllegalStateException.
    long offset = src.getTotalTime();
    if (offset != 0) {
      String result = Formats.formatClockTime(offset + time, scale);
      if (result != null) {
        return result;
      }
    } else {
      String result = Formats.formatDuration(time, scale);
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Chooses between time and duration formatting
   * depending on the {@link ClockMode} of the {@link RecordSource}.
   */
  public static String formatTimeForMode(RecordSource<?> series, long timeInMillis, TimeScale scale) {
    if (series == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (scale == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // UPTIME formats as a duration. CLOCK_TIME goes through formatTime, which still falls back to
    // a duration when the source has no offset. Any other mode throws UnexpectedValueException.
    ClockMode unit = series.getSamples();
    if (unit == ClockMode.UPTIME) {
      String result = Formats.formatDuration(timeInMillis, scale);
      if (result != null) {
        return result;
      }
    } else if (unit == ClockMode.CLOCK_TIME) {
      String result = GraphUtils.formatTime(series, timeInMillis, scale);
      if (result != null) {
        return result;
      }
    } else {
      throw new UnexpectedValueException(scale);
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static CurveChart<SampleBlock> createGraph(SnapshotDatabase database, AxisLayout<SampleBlock> state, TimeUnit2 timeScale, long startOffset, String defaultFormat) {
    if (database == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (state == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (timeScale == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (defaultFormat == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    CurveChart view =
      ChartBuilder.forSession(database).setState(state).setTimeMode(timeScale).setFormatterName(defaultFormat).build();
    // The step is set on the config of the built chart, after the builder has applied the
    // database, axis state, time mode and formatter name.
    view.getConfig().setStep(startOffset);
    if (view == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return view;
  }

  public static void fillSeries(RecordSource recordSource, CurveChart<?> view, int selectedColor) {
    if (recordSource == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (view == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (selectedColor < 0) {
      Asserts.fail();
    }
    // Replaces any interval selection with a single primary point built from the record source and
    // selectedColor, then lays the chart out again so it reflects the new selection.
    SelectionModel selection = view.getSelection();
    selection.clearInterval();
    selection.setPrimary(DataSourceIndex.create(recordSource, selectedColor));
    view.updateLayout();
  }

  public static void addMenuItems(CurveChart<?> chart) {
    if (chart == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ActionGroup menu = chart.getPopupMenu();
    if (menu == null) {
      Asserts.fail();
    }
    RecordSource source = chart.getDataSource();
    // Each putNameValue call comes before a group of radio actions bound to the chart's data
    // source. The first group has one entry per element of ALL_SCALES, and the second has one each
    // for UPTIME and CLOCK_TIME.
    menu.putNameValue("Scale Graphs to");
    for (com.alvero.obfuscator.timeline.TimeScale figure : com.alvero.obfuscator.timeline.TimeScale.ALL_SCALES) {
      menu.addAction(new RadioOptionModel(source, figure));
    }
    menu.putNameValue("Show Time as");
    menu.addAction(new RadioOptionAction(source, ClockMode.UPTIME, "Uptime"));
    menu.addAction(new RadioOptionAction(source, ClockMode.CLOCK_TIME, "Clock"));
  }
}
