/*
 * Formats millisecond times for macros. The two clock forms truncate to whole seconds and may then
 * append the remainder.
 */
package com.alvero.probes.triggers.macros;

/**
 * Writes a time in milliseconds: as hh:mm:ss, as hh:mm:ss.mmm, or as the raw number.
 */
enum DurationFormatter {
  HH_MM_SS,
  HH_MM_SS_ms,
  RAW_MS;

  void format(Writer writer, long ms) {
    if (this == RAW_MS) {
      writer.write(Long.toString(ms));
      return;
    }
    long seconds = ms / 1000;
    // Hours do not wrap at 24. For example, 3723456 ms gives 01:02:03, and HH_MM_SS_ms then
    // appends .456.
    String text = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    writer.write(this == HH_MM_SS_ms ? text + String.format(".%03d", ms % 1000) : text);
  }
}
