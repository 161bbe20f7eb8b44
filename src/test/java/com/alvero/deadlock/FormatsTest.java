/*
 * Checks the text Formats produces for telemetry values: byte sizes scaled to units, durations
 * split into days, hours, minutes and seconds or cut at a given scale, counts with grouping, and
 * values with singular or plural units.
 */
package com.alvero.deadlock;

import com.alvero.chart.series.SeriesInfo;
import com.alvero.obfuscator.timeline.TimeUnit2;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The summary labels and chart tooltips turn telemetry values into text through Formats.
 */
class FormatsTest {
  @Test
  void summaryValues() {
    // Heap sizes arrive in kilobytes and are shown scaled: 3 MB of 1.5 GB heap, GC time, counts.
    assertEquals("1 byte", Formats.formatBytes(1));
    assertEquals("512 bytes", Formats.formatBytes(512));
    assertEquals("3 MB", Formats.formatBytes(3072 * 1024L));
    assertEquals("1.5 GB", Formats.formatBytes(1536L * 1024 * 1024));
    // -1 is shown as "unknown", here and in formatValue.
    assertEquals("unknown", Formats.formatBytes(-1));
    // 90,061,000 ms is 86,400 + 3,600 + 60 + 1 seconds, so 1 day, 1 hour, 1 minute and 1 second.
    assertEquals("1d 1h 1m 1s", Formats.formatDuration(90061000L));
    // Half a second is below the smallest default unit and shows as "0s".
    assertEquals("0s", Formats.formatDuration(500));
    // With HOURS the same duration stops at hours, and the minute and second are dropped.
    assertEquals("1d 1h", Formats.formatDuration(90061000L, TimeScale.HOURS));
    // MILLIS keeps the 500 ms remainder of 1,500 ms.
    assertEquals("1s 500ms", Formats.formatDuration(1500, TimeScale.MILLIS));
    assertEquals("unknown", Formats.formatValue(-1));
  }

  @Test
  void chartValuesByUnit() {
    assertEquals("12,345", Formats.formatValue(12345, TimeUnit2.ABSOLUTE));
    assertEquals("7/s", Formats.formatValue(7, TimeUnit2.ABSOLUTE_PER_SEC));
    SeriesInfo requests = new SeriesInfo("request", "requests");
    assertEquals("1 request", Formats.formatValueWithUnit(1, TimeUnit2.ABSOLUTE, requests));
    assertEquals("2 requests", Formats.formatValueWithUnit(2, TimeUnit2.ABSOLUTE, requests));
    // A per-second value takes the plural even when it is 1.
    assertEquals("1 requests/s", Formats.formatValueWithUnit(1, TimeUnit2.ABSOLUTE_PER_SEC, requests));
  }
}
