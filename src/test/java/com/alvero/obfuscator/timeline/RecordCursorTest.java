/*
 * Tests RecordCursor, which samples a RecordSource by start time and tells its RecordListeners the
 * first sampled item that changed. Records implements the source over a plain list, with first
 * marking the oldest index still held. A test can append times or move first to mimic a ring
 * buffer overwriting old records, then call refresh.
 */
package com.alvero.obfuscator.timeline;

import com.alvero.snapshot.RecordSource;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The charts sample telemetry records through RecordCursor: records closer than the threshold to
 * the previous sampled one are skipped, and records that fall out of the ring buffer are dropped.
 */
public class RecordCursorTest {
  /** Records first..last (inclusive) with the given start times; first is -1 when empty. */
  public static final class Records implements RecordSource<Long> {
    public final List<Long> times = new ArrayList<>();
    /**
     * Index of the oldest record still held, -1 when empty; getCount returns it, while getDepth
     * returns the last index.
     */
    int first;
    ClockMode mode = ClockMode.UPTIME;
    TimeScale scale = TimeScale.DEFAULT;

    public Records(long... t) {
      for (long x : t) times.add(x);
      first = times.isEmpty() ? -1 : 0;
    }

    public int getCount() { return first; }
    public int getDepth() { return times.size() - 1; }
    public Long getRecord(int index) { return times.get(index); }
    public long getStartTime(int index) { return times.get(index); }
    public long getTotalTime() { return 0; }
    public long getTotalCount() { return 0; }
    public TimeScale getTimeline() { return scale; }
    public void setTimeline(TimeScale timeline) { scale = timeline; }
    public ClockMode getSamples() { return mode; }
    public void setSamples(ClockMode samples) { mode = samples; }
  }

  /**
   * Maps each sampled item back to the index of its record.
   */
  private static List<Integer> sampled(RecordCursor<Long> cursor) {
    List<Integer> result = new ArrayList<>();
    for (int i = 0; i < cursor.getCount(); i++) result.add(cursor.getRecordIndex(i));
    return result;
  }

  @Test
  void keepsRecordsAtLeastThresholdApartAndFollowsNewRecords() {
    Records records = new Records(0, 40, 120, 150, 260);
    RecordCursor<Long> cursor = new RecordCursor<>(records);
    List<Integer> revised = new ArrayList<>();
    cursor.addListener(new RecordListener<Long>() {
      @Override
      public void onRevised(SampledRecordSource<Long> source, int dirtyIndex) {
        revised.add(dirtyIndex);
      }
    });
    // With threshold 100: 0 is kept, 40 is 40 after it and skipped, 120 is kept, 150 is only 30
    // after 120 and skipped, and 260 is 140 after 120 and kept; sampled item 2 is record 4, hence
    // timestamp 260.
    cursor.setThreshold(100);
    assertEquals(List.of(0, 2, 4), sampled(cursor));
    assertEquals(260L, cursor.getTimestamp(2));

    records.times.add(300L);
    records.times.add(400L);
    cursor.refresh();
    // 300 is only 40 after 260; 400 is sampled and reported as the first changed item.
    assertEquals(List.of(0, 2, 4, 6), sampled(cursor));
    assertEquals(3, (int) revised.get(revised.size() - 1));
  }

  @Test
  void dropsRecordsThatLeftTheBufferAndRevisesFromTheStart() {
    Records records = new Records(0, 100, 200, 300);
    RecordCursor<Long> cursor = new RecordCursor<>(records);
    // Every gap is exactly 100, and all four records are kept, so a gap equal to the threshold is
    // enough.
    cursor.setThreshold(100);
    assertEquals(List.of(0, 1, 2, 3), sampled(cursor));

    List<Integer> revised = new ArrayList<>();
    cursor.addListener(new RecordListener<Long>() {
      @Override
      public void onRevised(SampledRecordSource<Long> source, int dirtyIndex) {
        revised.add(dirtyIndex);
      }
    });
    // Records 0 and 1 leave the buffer; the sampled list now starts at record 2, so the revision
    // is reported from item 0.
    records.first = 2;
    records.times.add(400L);
    cursor.refresh();
    assertEquals(List.of(2, 3, 4), sampled(cursor));
    assertEquals(List.of(0), revised);
  }
}
