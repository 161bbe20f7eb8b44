/*
 * Central time helpers. now() reads the clock unless runAtTime has fixed it for the current
 * thread, and the formatting, parsing and duration methods build on it. createFormat picks a
 * date-only or a zoned format from the pattern letters. The shared dateTimeFormat produces the
 * text that formatDateTime writes and that parseTime reads back after a leading '!'.
 * formatMillisWithDate writes the millis followed by that text, and parseTime keeps only the part
 * before the first space, so such strings read back as the plain millis.
 */
package com.alvero.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

public final class TimeUtil {

  public static final InstantFormat isoDate = createFormat("yyyy-MM-dd");

  public static final InstantFormat longDate = createFormat("MMMM d, yyyy");

  private static final InstantFormat dateTimeFormat = createFormat("yyyy-MM-dd HH:mm:ss Z");

  static final ZoneId systemZone = ZoneId.systemDefault();

  private static final long millisPerDay = 24 * 60 * 60 * 1000;

  /**
   * Per-thread override for now(); null means use the system clock.
   */
  private static final ThreadLocal<Long> overrideTime = new ThreadLocal<>();

  public static long now() {
    Long time = overrideTime.get();
    return time != null ? time.longValue() : System.currentTimeMillis();
  }

  public static Instant nowInstant() {
    return Instant.ofEpochMilli(now());
  }

  // Runs the task with now() fixed to the given time on the current thread
  public static void runAtTime(long timeMillis, final Runnable r) {
    if (r == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    overrideTime.set(timeMillis);
    try {
      r.run();
    } finally {
      // Cleared in finally so that an exception from the task does not leave the clock fixed on
      // this thread.
      overrideTime.set(null);
    }
  }

  public static long daysToMillis(final int days) {
    // The multiply is done in long, so 30 days gives 2,592,000,000, which is beyond int range.
    return ((long) days) * millisPerDay;
  }

  public static String formatNow() {
    return formatDateTime(now());
  }

  public static String millisToString(final long ms) {
    if (ms == 0) {
      return "0";
    } else {
      String _rtrn_1_ = Long.toString(ms);
      if (_rtrn_1_ != null) {
        return _rtrn_1_;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static String formatInstant(final Instant instant) {
    if (instant == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String _rtrn_2_ = dateTimeFormat.format(instant);
    if (_rtrn_2_ != null) {
      return _rtrn_2_;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static String formatDateTime(final long timeMillis) {
    String _rtrn_3_ = dateTimeFormat.formatMillis(timeMillis);
    if (_rtrn_3_ != null) {
      return _rtrn_3_;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static String formatMillisWithDate(long ms) {
    if (ms == 0) {
      return "0";
    } else {
      // With a UTC system zone, 1500 becomes "1500 1970-01-01 00:00:01 +0000".
      String _rtrn_4_ = ms + " " + formatDateTime(ms);
      if (_rtrn_4_ != null) {
        return _rtrn_4_;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static long parseTime(final String milliseconds) {
    if (milliseconds == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A leading '!' marks text in the dateTimeFormat layout, such as the output of formatNow;
    // seconds are the finest field, so milliseconds are lost on that round trip.
    if (milliseconds.startsWith("!")) {
      String formattedDate = milliseconds.substring(1);
      try {
        return dateTimeFormat.parse(formattedDate).toEpochMilli();
      } catch (DateTimeParseException e) {
        throw new RuntimeException("Invalid date format: " + formattedDate);
      }
    }
    int delim = milliseconds.indexOf(' ');
    String base;
    if (delim != -1) {
      base = milliseconds.substring(0, delim);
    } else {
      base = milliseconds;
    }
    // Any value below zero is rejected, and the exception carries the text that was read.
    final long ts = StringUtils.parseLong(base, -1);
    if (ts < 0) {
      throw new RuntimeException("Invalid ms: " + base);
    }
    return ts;
  }

  private static void appendSeparator(StringBuilder buf) {
    if (buf == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (buf.length() != 0) {
      buf.append(' ');
    }
  }

  public static String formatDuration(final long ms) {
    if (ms < 0) {
      String _rtrn_5_ = "unknown";
      if (_rtrn_5_ != null) {
        return _rtrn_5_;
      }
    } else {
      // Integer division drops any sub-second remainder.
      long seconds = ms / 1000;

      long days = seconds / (24 * 3600);
      seconds -= 24 * 3600 * days;
      long hours = seconds / 3600;
      seconds -= 3600 * hours;
      long minutes = seconds / 60;
      seconds -= 60 * minutes;

      StringBuilder buf = new StringBuilder();

      // A unit is written once it or any larger unit is nonzero, so 3,600,000 ms gives "1h 0m" and
      // 90,061,000 ms gives "1d 1h 1m 1s". Seconds are dropped when zero unless nothing else was
      // written, so 500 ms gives "0s".
      if (days != 0) {
        buf.append(days);
        buf.append('d');
      }
      if (hours != 0 || days != 0) {
        appendSeparator(buf);
        buf.append(hours);
        buf.append('h');
      }
      if (minutes != 0 || hours != 0 || days != 0) {
        appendSeparator(buf);
        buf.append(minutes);
        buf.append('m');
      }
      if (seconds > 0 || buf.length() == 0) {
        appendSeparator(buf);
        buf.append(seconds);
        buf.append('s');
      }

      String _rtrn_6_ = buf.toString();
      if (_rtrn_6_ != null) {
        return _rtrn_6_;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static InstantFormat createFormat(final String pattern) {
    if (pattern == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Lowercase h, m and s, and uppercase S, H and Z mark time-of-day or zone fields. Uppercase M
    // (month) does not, so "MMMM d, yyyy" gives a date-only format.
    if (pattern.contains("H")
        || pattern.contains("h")
        || pattern.contains("m")
        || pattern.contains("s")
        || pattern.contains("S")
        || pattern.contains("Z")) {
      return new ZonedDateTimeFormat(pattern, null);
    } else {
      return new DateOnlyFormat(pattern, null);
    }
  }
}
