/*
 * Places the timed calls of one track onto rows of tick-based cells, then picks which cells get
 * text labels. addEvent treats events as arriving in start order and keeps a stack of open-call
 * end times, so a call that starts inside another goes one row deeper; it also settles collisions
 * where two cells meet in the same tick. layoutRows then walks each row, lays out the longest
 * unflagged cell in view, flags the neighbours its label covers, and recurses on both sides. The
 * row count stays cached until reset, and the filter result until revalidate.
 */
package com.alvero.ui.timeline;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.LongList;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.laf.LafTheme;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.util.Asserts;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;

/**
 * Tracks events placed on one track.
 */
final class TrackLayout {
  static final String NOT_AVAILABLE = "Not available";

  final ThreadStatesModel model;
  final int trackIndex;
  /**
   * Supplies the map from index to position and, for calls still running, the uptime used as their
   * end.
   */
  final SnapshotDatabase clock;
  final TimeModel scale;

  /**
   * Neither addEvent nor reset calls fireListeners, so callers must fire the listeners after a
   * change.
   */
  private final ArrayList<Listener> listeners = new ArrayList<Listener>(2);
  private int eventCount;

  /**
   * Cells of every row in insertion order; a cell may later be replaced in place at the same
   * index.
   */
  final ArrayList<Cell> entries = new ArrayList<Cell>();
  private final RowCounter rows = new RowCounter(this);
  /**
   * Stack of end times, in nanoseconds, of the calls still open at the latest start; its size is
   * the row the next event lands on.
   */
  private final LongList freeSpans = new LongList();
  /**
   * For each row, the position in entries of that row's most recent cell, so addEvent can check
   * for a collision without searching.
   */
  private final IntArrayValue rowIndex = new IntArrayValue();
  private final RowUpdater updater = new RowUpdater(this);

  public TrackLayout(final ThreadStatesModel model, final int trackIndex) {
    if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.model = model;
    this.trackIndex = trackIndex;
    this.clock = model.database;
    this.scale = model.timeModel;
  }

  /**
   * Clears the cached filter result so the next isDirty call recomputes it, for example after the
   * method filter changes.
   */
  public final void revalidate() {
    updater.invalidate();
  }

  public void addListener(final Listener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    listeners.add(listener);
  }

  /**
   * True when no method filter is set or at least one entry passes it; the value stays cached
   * until revalidate.
   */
  public final boolean isDirty() {
    return updater.get();
  }

  /**
   * The argument indexes entries, not rows. A method filter must be set; null fails an assertion.
   */
  final boolean isRowVisible(final int row) {
    final FilterMatcher filter = model.getMethodFilter();
    if (filter == null) {
      Asserts.fail();
    }

    final Cell entry = entries.get(row);
    final EventTable events = entry.node;
    // The entry's stored index goes through the database map before the lookup, just as
    // checkVisible does for new events.
    final int timestamp = clock.mainIndexMap.get(entry.index);
    return isVisible(filter, events, timestamp);
  }

  private boolean checkVisible(final FilterMatcher filter, final EventTable events, final int index) {
    if (filter == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (events == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    final int timestamp = clock.mainIndexMap.get(index);
    return isVisible(filter, events, timestamp);
  }

  public final boolean isVisible(final FilterMatcher filter, final EventTable events, final int timestamp) {
    if (filter == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (events == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // A zero from getFrameAt means nothing at that position, so the event is hidden whatever the
    // filter holds.
    final int threadId = events.getFrameAt(timestamp);
    if (threadId == 0) return false;
    return filter.includes(threadId);
  }

  public final int getRowCount() {
    return rows.get();
  }
  
  public final int getEntryCount() {
    return entries.size();
  }

  public final int getEventCount() {
    return eventCount;
  }

  public final Cell getEntry(final int index) {
    // A negative index fails an assertion, and an index past the end throws from ArrayList.get.
    if (index < 0) Asserts.fail();

    final Cell result = entries.get(index);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
  
  /**
   * Listeners and the cached filter flag are left as they are; call revalidate too if the flag
   * must be recomputed.
   */
  public final void reset() {
    eventCount = 0;
    rows.reset();
    entries.clear();
    freeSpans.clear();
    rowIndex.clear();
  }

  public final void fireListeners() {
    listeners.forEach(Listener::onChanged);
  }
  
  public final void addEvent(final EventTable events, final int index, final int topRowOffset) {
    if (events == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Counted before filtering, so getEventCount includes events the method filter hides.
    eventCount++;

    // An event hidden by the filter gets no cell and pushes no end time, so it does not deepen the
    // nesting.
    boolean visible = true;
    final FilterMatcher filter = model.getMethodFilter();
    if (filter != null) {
      visible = checkVisible(filter, events, index);
    }
    if (!visible) {
      return;
    }

    final long callStart = events.getStartTime(topRowOffset);
    // Times are in nanoseconds but timeToTick takes milliseconds, so 2,500,000,000 ns becomes
    // 2,500 ms.
    final long callStartMillis = callStart / 1000000;

    // drop the rows whose last call has ended by the start of this one
    for (int i = freeSpans.size() - 1; i >= 0; i--) {
      if (freeSpans.get(i) <= callStart) {
        freeSpans.removeAt(i);
      } else {
        break;
      }
    }

    // After popping, the depth is the new call's row: with open ends [900, 400] and a start at
    // 500, 400 is dropped and the call goes to row 1.
    final int freeSpanIndex = freeSpans.size();
    final long endTime = events.getEndTimeOrMax(topRowOffset);
    // A call with no end yet is drawn up to the database uptime.
    final long actualEndTime = endTime != Long.MAX_VALUE ? endTime : clock.getUptimeNs();
    int startTick = scale.timeToTick(callStartMillis);
    final int endTick = scale.timeToTick(actualEndTime / 1000000);
    // The row already holds cells, and only its latest one can collide with the new call.
    if (freeSpanIndex < rowIndex.size()) {
      final int entryIndex = rowIndex.get(freeSpanIndex);
      final Cell entry = entries.get(entryIndex);
      if (entry.row != freeSpanIndex) Asserts.fail();
      final int entryStart = entry.start;
      final int entryEndTick = entry.finish;
      // With no shared tick the new cell simply follows, for example previous ticks 3..5 and a new
      // start at 7.
      if (entryEndTick < startTick) {
        final Cell newEntry = new Cell(events, index, freeSpanIndex, startTick, endTick);
        entries.add(newEntry);
        rowIndex.set(freeSpanIndex, entries.size() - 1);
      } else {
        // Otherwise the previous cell must end exactly on the new start tick.
        if (entryEndTick != startTick) Asserts.fail();
        if (startTick >= endTick) {
          // The new call fits in one tick and the previous cell spans several, so the previous
          // gives up its last tick: 3..5 becomes 3..4 and the new cell takes 5..5.
          if (entryStart < entryEndTick) {
            entry.finish--;
            final Cell newEntry = new Cell(events, index, freeSpanIndex, startTick, endTick);
            entries.add(newEntry);
            rowIndex.set(freeSpanIndex, entries.size() - 1);
          } else {
            // the longer call replaces the previous one in the same tick
            if (entry.getDuration() < actualEndTime - callStart) {
              final Cell newEntry = new Cell(events, index, freeSpanIndex, startTick, endTick);
              // The replacement keeps entryIndex, so rowIndex needs no update.
              entries.set(entryIndex, newEntry);
            }
          }
        } else {
          // Both calls span several ticks, so the new cell starts one tick later: previous 3..5
          // and new 5..9 give a new cell at 6..9.
          startTick++;
          if (startTick > endTick) Asserts.fail();
          final Cell newEntry = new Cell(events, index, freeSpanIndex, startTick, endTick);
          entries.add(newEntry);
          rowIndex.set(freeSpanIndex, entries.size() - 1);
        }
      }
    } else {
      // First cell on a new, deeper row; rowIndex grows by exactly one because each event is at
      // most one level deeper than the stack.
      final Cell newEntry = new Cell(events, index, freeSpanIndex, startTick, endTick);
      entries.add(newEntry);
      if (rowIndex.size() != freeSpanIndex) Asserts.fail();
      rowIndex.add(entries.size() - 1);
    }

    // The end time is pushed in every visible case, even when the shorter single-tick call was
    // dropped, so later events still treat this row as busy until that time.
    freeSpans.add(actualEndTime);
  }

  private int findLongestEntry(final ArrayList<Cell> entries, final int from, final int to) {
    if (entries == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (from > to) {
      Asserts.fail();
    }

    // Entries flagged laidOut are skipped, and the result is -1 when every entry from..to is
    // flagged. Ties keep the earliest entry because the comparison is strict.
    int longest = -1;
    long longestDuration = -1;
    for (int i = from; i <= to; i++) {
      final Cell entry = entries.get(i);
      if (entry.laidOut) continue;

      final long duration = entry.getDuration();
      if (longestDuration < duration) {
        longest = i;
        longestDuration = duration;
      }
    }
    return longest;
  }

  private int findFirstVisibleIndex(final ArrayList<Cell> entries, final int fromTick, final int toTick) {
    if (entries == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    final int size = entries.size();
    for (int i = 0; i < size; i++) {
      final Cell entry = entries.get(i);
      final int start = entry.start;
      // This early exit assumes the row's entries are ordered by start tick.
      if (start > toTick) {
        return -1;
      }
      // The first entry has to start inside the window; one that starts before fromTick is passed
      // over even if it reaches into view.
      if (!entry.laidOut && start >= fromTick) {
        return i;
      }
    }
    return -1;
  }

  private int findLastVisibleIndex(final ArrayList<Cell> entries, final int from, final int toTick) {
    if (entries == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    final int size = entries.size();
    int lastVisible = -1;
    for (int i = from; i < size; i++) {
      final Cell entry = entries.get(i);
      if (entry.start > toTick) break;
      if (entry.laidOut) continue;
      lastVisible = i;
    }
    return lastVisible;
  }

  private void layoutEntry(final ArrayList<Cell> entries, final int index, final FontMetrics fontMetrics,
      final CellTexts venderCache, final int maxEntryWidth) {
    if (entries == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (fontMetrics == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    if (venderCache == null) throw new IllegalArgumentException("Parameter 4 must not be null");

    final Cell entry = entries.get(index);
    // Layout gets maxEntryWidth as its bound, and the entry's resulting right edge then decides
    // which following entries are covered.
    entry.layout(venderCache, maxEntryWidth, fontMetrics);
    final int rightTick = entry.getRight();

    final int size = entries.size();
    for (int i = index + 1; i < size; i++) {
      final Cell nextEntry = entries.get(i);
      final int leftCoord = nextEntry.start;
      // Every following entry that starts at or before that right edge is flagged laidOut, so it
      // gets no label and later searches skip it.
      if (leftCoord <= rightTick) {
        nextEntry.laidOut = true;
      } else {
        break;
      }
    }
  }

  private void layoutRange(final TimelineView timeline, final ArrayList<Cell> entries, final int from,
      final int to, final int availableTail) {
    if (timeline == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (entries == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    if (from < 0) Asserts.fail();
    if (to < 0) Asserts.fail();
    if (from > to) Asserts.fail();

    // The room runs from the range's first start to the tail. For example, a first start of 40 and
    // a tail of 100 leave 60; if the theme minimum is larger, the whole range is flagged and
    // skipped.
    final int maxEntryWidth = availableTail - entries.get(from).start;
    final int minEntryWidth = LafTheme.getStateHolder().minLabelWidth;
    if (maxEntryWidth < minEntryWidth) {
      for (int i = from; i <= to; i++) {
        final Cell entry = entries.get(i);
        entry.laidOut = true;
      }
      return;
    }

    final int longestIndex = findLongestEntry(entries, from, to);
    if (longestIndex == -1) return;

    final Cell longestEntry = entries.get(longestIndex);

    final Font font = LafTheme.LABEL.font;
    final FontMetrics fontMetrics = timeline.getFontMetrics(font);

    final CellTexts venderCache = new CellTexts();
    // The longest entry is laid out first so it gets the most room; the entries on either side
    // share what is left.
    layoutEntry(entries, longestIndex, fontMetrics, venderCache, availableTail - longestEntry.start);

    if (from < longestIndex) {
      final int newAvailableTail;
      // Entries to the left must stop at the longest entry's start only when it has a value;
      // otherwise they may run to the old tail.
      if (longestEntry.getValue() != null) {
        newAvailableTail = longestEntry.start;
      } else {
        newAvailableTail = availableTail;
      }
      layoutRange(timeline, entries, from, longestIndex - 1, newAvailableTail);
    }
    if (longestIndex < to) {
      // Entries to the right keep the original tail, since the longest entry lies before them.
      layoutRange(timeline, entries, longestIndex + 1, to, availableTail);
    }
  }

  public final void layoutRows(final TimelineView timeline, final int fromTick, final int toTick) {
    if (timeline == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (fromTick > toTick) Asserts.fail();

    // One list is reused for every row and cleared before each collect, which requires it to be
    // empty.
    final ArrayList<Cell> rowEntries = new ArrayList<Cell>();
    int rowCount = getRowCount();
    for (int row = 0; row < rowCount; row++) {
      rowEntries.clear();
      collectRowEntries(row, rowEntries);

      final int first = findFirstVisibleIndex(rowEntries, fromTick, toTick);
      if (first == -1) continue;
      final int last = findLastVisibleIndex(rowEntries, first, toTick);
      if (last == -1) continue;
      // The tail is the start of the first entry after the window that has a value, or unbounded
      // if there is none, so labels in view stop before that entry.
      int availableTail = Integer.MAX_VALUE;
      for (int i = last + 1; i < rowEntries.size(); i++) {
        final Cell entry = rowEntries.get(i);
        if (entry.getValue() != null) {
          availableTail = rowEntries.get(i).start;
          break;
        }
      }
      layoutRange(timeline, rowEntries, first, last, availableTail);
    }
  }

  private void collectRowEntries(final int row, final ArrayList<Cell> rowEntries) {
    if (rowEntries == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // The caller must pass an empty list; matching entries keep their order from entries.
    if (rowEntries.size() != 0) Asserts.fail();

    final int size = entries.size();
    for (int i = 0; i < size; i++) {
      final Cell entry = entries.get(i);
      if (entry.row == row) {
        rowEntries.add(entry);
      }
    }
  }
}
