/*
 * Turns raw longs into short English strings for display: byte counts, millisecond, microsecond
 * and nanosecond durations, epoch times, counts and percentages. Number and date symbols come from
 * the fixed US locale. Number output goes through formatInteger/formatSigned and formatWithUnit,
 * and date output through formatWith; all of them share static formatter instances built once when
 * the class loads. When the dont-care FieldPosition can be reached by reflection, these helpers
 * write into a thread-local StringBuffer with it, and otherwise they fall back to the plain format
 * call. Many public methods return "unknown" for negative input.
 */
package com.alvero.deadlock;

import com.alvero.ThreadLocalBuffers;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.chart.series.SeriesInfo;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class contains utility methods for formatting various units, measures and other values commonly reported by profilers. For instance,
 * formats bytes as string using units like KB, MB, GB.
 *
 * <p>Most of the methods have prefix "format" and return a string. Their method names designate 'unit', which is being formatted, e.g. formatBytes ->
 * bytes. Some may require an additional parameter, but most of the methods take the only value and return a formatted string.
 */
public final class Formats {
  /**
   * Prints at most one fractional digit with no grouping, using DecimalFormat's default half-even
   * rounding, so 2.0 prints as "2" and 1.25 as "1.2".
   */
  private static final DecimalFormat oneDecimalFormat = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.US));
  /**
   * Groups digits with commas and prints no fraction, e.g. 1234567 becomes "1,234,567".
   */
  private static final NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.US);

  /**
   * Null when the reflective lookup fails. Each helper that calls a java.text formatter checks it,
   * and it uses the three-argument format call with a thread-local buffer only when the value is
   * present.
   */
  private static final FieldPosition dontCarePosition = getDontCareFieldPosition();

  /**
   * Reads the static INSTANCE field of java.text.DontCareFieldPosition through reflection. Any
   * exception, such as a missing class or access refused by the module system, leaves the result
   * null.
   */
  private static FieldPosition getDontCareFieldPosition() {
    FieldPosition position = null;
    try {
      final Class clazz = Class.forName("java.text.DontCareFieldPosition");

      final Field theField = clazz.getDeclaredField("INSTANCE");
      theField.setAccessible(true);
      position = (FieldPosition) theField.get(null);
    } catch (Exception e) {
      // the class is missing or the field can't be accessed, use default value
    }
    return position;
  }

  public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);
  /**
   * These formatters are built during class initialization, after dontCarePosition. The 12- or
   * 24-hour choice made by isTwentyFourHour is therefore fixed for the life of the class, and
   * changing the system properties later has no effect.
   */
  private static final DateFormat weekdayTimeFormat = createWeekdayTimeFormat();
  private static final DateFormat shortDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
  private static final DateFormat longDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
  private static final DateFormat dateTimeFormat = createDateTimeFormat();
  private static final DateFormat timeWithSecondsFormat = createTimeWithSecondsFormat();
  private static final DateFormat timeFormat = createTimeFormat();
  private static final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
  private static final DateFormat dateTimeDashedFormat = createDateTimeDashedFormat();

  /**
   * Non-negative values get comma grouping, and any negative value becomes "unknown".
   */
  public static String formatValue(long value) {
    final String result = value >= 0 ? formatInteger(value) : "unknown";
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static String formatDuration(long millis) {
    String result = formatDuration(millis, TimeScale.SECONDS);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static String formatClockTime(long millis, TimeScale scale) {
    // The HOURS and MINUTES scales drop seconds; any other scale, null included, keeps them.
    DateFormat dateFormat = (scale == TimeScale.HOURS || scale == TimeScale.MINUTES) ? timeFormat : timeWithSecondsFormat;
    String result = formatWith(dateFormat, millis);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static String formatDuration(long millis, TimeScale scale) {
    if (scale == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (millis < 0) {
      String result = "unknown";
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
    // Splits millis into whole days, hours, minutes and seconds, dropping the sub-second part,
    // which only returns on the MILLIS scale. For 90061000 ms: 90061 s, 1 day, 3661 s left, 1
    // hour, 61 s left, 1 minute and 1 second.
    final long seconds = millis / 1000;
    final long days = seconds / 3600 / 24;
    long workSeconds = seconds - days * 3600 * 24;
    final long hours = workSeconds / 3600;
    workSeconds -= hours * 3600;
    final long minutes = workSeconds / 60;
    workSeconds -= minutes * 60;
    final StringBuilder buffer = ThreadLocalBuffers.getStringBuilder();
    // A unit is written once it or any larger unit is non-zero, so leading zero units are skipped
    // but inner ones are kept. For 3600000 ms on SECONDS this gives 1h and 0m, with no seconds
    // part.
    if (days != 0) {
      buffer.append(days);
      buffer.append('d');
    }
    if (hours != 0 || days != 0) {
      StringUtils.appendSeparator(buffer, ' ');
      buffer.append(hours);
      buffer.append('h');
    }
    // HOURS stops after hours and MINUTES stops after minutes. A duration under one hour on HOURS,
    // or under one minute on MINUTES, therefore yields an empty string.
    if (scale != TimeScale.HOURS) {
      if (minutes != 0 || hours != 0 || days != 0) {
        StringUtils.appendSeparator(buffer, ' ');
        buffer.append(minutes);
        buffer.append('m');
      }
      if (scale == TimeScale.SECONDS) {
        // On SECONDS a zero seconds part is written only when nothing else was, so 0 ms gives "0s"
        // and an exact minute shows no seconds.
        if (workSeconds > 0 || buffer.length() == 0) {
          StringUtils.appendSeparator(buffer, ' ');
          buffer.append(workSeconds);
          buffer.append('s');
        }
      } else if (scale == TimeScale.MILLIS) {
        // On MILLIS the seconds part appears whenever a larger unit did, even as 0s, while
        // milliseconds appear only when non-zero or alone. So 60000 ms gives 1m and 0s, 1500 ms
        // gives 1s and 500ms, and 0 gives 0ms.
        if (workSeconds > 0 || buffer.length() > 0) {
          StringUtils.appendSeparator(buffer, ' ');
          buffer.append(workSeconds);
          buffer.append('s');
        }
        final long milliSeconds = millis % 1000;
        if (milliSeconds > 0 || buffer.length() == 0) {
          StringUtils.appendSeparator(buffer, ' ');
          buffer.append(milliSeconds);
          buffer.append("ms");
        }
      }
    }
    String result = buffer.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Returns a grouped integer with a µs suffix, e.g. 1500 becomes "1,500µs"; negatives give
   * "unknown".
   */
  public static String formatMicros(long value) {
    if (value < 0) {
      String result = "unknown";
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
    String result = formatInteger(value) + "\u00b5s";
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Chooses the unit by magnitude. Under 1000 ns reports "0µs", under 1,000,000 ns gives truncated
   * whole microseconds (1500 becomes "1µs"), and larger values become whole milliseconds through
   * the MILLIS scale (2,500,000 becomes 2ms).
   */
  public static String formatNanos(long value) {
    if (value < 0) {
      String result = "unknown";
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else
    if (value < 1000) {
      String result = "0\u00b5s";
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else
    if (value < 1000 * 1000) {
      final long micros = value / 1000;
      if (dontCarePosition == null) {
        String result = integerFormat.format(micros) + "\u00b5s";
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      } else {
        final StringBuffer buffer = ThreadLocalBuffers.getStringBuffer();
        integerFormat.format(micros, buffer, dontCarePosition);
        buffer.append("\u00b5s");
        String result = buffer.toString();
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      }
    } else {
      final long millis = value / (1000*1000);
      String result = formatDuration(millis, TimeScale.MILLIS);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }

  /**
   * Whole, ungrouped seconds plus three fixed fractional digits: 1234 becomes "1.234s" and 5
   * becomes "0.005s".
   */
  public static String formatSeconds(long value) {
    final long seconds = value / 1000;
    String result = seconds + formatFractionalSeconds(value) + "s";
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Unlike formatDuration, the seconds part is always written with a millisecond fraction, and
   * each unit is a grouped integer followed by a space. For example, 3723005 ms becomes "1h 2m
   * 3.005s".
   */
  public static String formatLongDuration(long millis) {
    final long seconds = millis / 1000;
    final long days = seconds / 3600 / 24;
    long workSeconds = seconds - days * 3600 * 24;
    final long hours = workSeconds / 3600;
    workSeconds -= hours * 3600;
    final long minutes = workSeconds / 60;
    workSeconds -= minutes * 60;

    StringBuilder result = new StringBuilder();

    if (days != 0) {
      result.append(formatInteger(days));
      result.append("d ");
    }
    if (hours != 0 || days != 0) {
      result.append(formatInteger(hours));
      result.append("h ");
    }
    if (minutes != 0 || hours != 0 || days != 0) {
      result.append(formatInteger(minutes));
      result.append("m ");
    }
    result.append(formatInteger(workSeconds));
    result.append(formatFractionalSeconds(millis));
    result.append("s");
    String result1 = result.toString();
    if (result1 == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result1;
  }

  /**
   * Uses binary multiples (1 KB is 1024 bytes), with "1 byte" for 1 and "0 bytes" for 0. KB and MB
   * go through scaleDown but GB does not, so 1536 becomes "1.5 KB", 20000 becomes "19 KB" and 1.5
   * × 2^30 becomes "1.5 GB".
   */
  public static String formatBytes(long value) {
    if (value < 0) {
      final String result = "unknown";
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else
    if (value == 1) {
      final String result = "1 byte";
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else
    if (value < 1024) {
      String result = formatWithUnit(value, " bytes");
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else
    if (value < 1024*1024) {
      String result = formatWithUnit(scaleDown(value, 1024.0), " KB");
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else
    if (value < 1024*1024*1024){
      String result = formatWithUnit(scaleDown(value, 1024.0*1024.0), " MB");
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else {
      String result = formatWithUnit(((double) value) / (1024.0*1024.0*1024.0), " GB");
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }

  /**
   * Truncates to whole binary megabytes, so 1,992,294 bytes gives "1 MB" and anything under
   * 1,048,576 gives "0 MB".
   */
  public static String formatMegabytes(long value) {
    if (value >= 0) {
      final String result = formatInteger(value / (1024 * 1024)) + " MB";
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else {
      final String result = "unknown";
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }

  /**
   * A quotient above 10 is truncated to a whole number, so a decimal place survives only for small
   * values. For example, 20000/1024 = 19.53 becomes 19, while 1536/1024 = 1.5 stays; a quotient of
   * exactly 10 keeps its fraction.
   */
  private static double scaleDown(long bytes, double div) {
    if ((double)bytes / div > 10) {
      return (int)((double)bytes / div);
    } else {
      return (double)bytes / div;
    }
  }

  private static String formatWithUnit(double value, String unit) {
    if (unit == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (dontCarePosition == null) {
      return oneDecimalFormat.format(value) + unit;
    } else {
      final StringBuffer buffer = ThreadLocalBuffers.getStringBuffer();
      oneDecimalFormat.format(value, buffer, dontCarePosition);
      buffer.append(unit);
      return buffer.toString();
    }
  }

  /**
   * Formats decimal thousands and millions with the same truncation as formatBytes: 999 gives
   * "999", 1500 gives "1.5 K" and 25000 gives "25 K". There is no unit above M, so 5,000,000,000
   * gives "5000 M".
   */
  public static String formatScaledCount(long value) {
    if (value < 0) {
      String result = "unknown";
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else
    if (value < 1000) {
      String result = formatInteger(value);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else
    if (value < 1000000) {
      String result = formatWithUnit(scaleDown(value, 1000.0), " K");
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else{
      String result = formatWithUnit(scaleDown(value, 1000.0 * 1000), " M");
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }

  /**
   * Positive counts below 1,048,576 are plain grouped integers. Zero, negatives and larger values
   * go through formatBytes, so 0 gives "0 bytes" and -1 gives "unknown".
   */
  public static String formatSize(long elements) {
    if (elements > 0 && elements < 1024 * 1024) {
      String result = formatInteger(elements);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else {
      String result = formatBytes(elements);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }

  /**
   * The percentage is an integer division truncated toward zero, e.g. 1 of 3 gives 33, shown as
   * "33%" or as "33 %" when withSpace is set. A zero total yields 0 instead of dividing.
   */
  public static String formatPercent(long value, long total, boolean withSpace) {
    if (total == 0) {
      String result = formatPercentValue(0, withSpace);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else {
      String result = formatPercentValue(value * 100 / total, withSpace);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }

  private static String formatPercentValue(long percent, boolean withSpace) {
    final StringBuilder buffer = new StringBuilder();
    buffer.append(formatInteger(percent));
    if (withSpace) {
      buffer.append(" %");
    } else {
      buffer.append('%');
    }
    String result = buffer.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static String formatValue(final long elements, TimeUnit2 unit) {
    if (unit == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // A negative value is printed raw with an "(invalid)" marker only when the
    // yjp.accept.invalid.values config property is true; otherwise it reaches Asserts.fail before
    // the switch.
    if (elements < 0 && ConfigProperties.getBoolean("yjp.accept.invalid.values", false)) {
      String result = elements + " (invalid)";
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }

    if (elements < 0) {
      Asserts.fail();
    }
    switch (unit) {
      case ABSOLUTE: {
        String result = formatInteger(elements);
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      }
      case ABSOLUTE_PER_SEC: {
        String result = formatInteger(elements) + "/s";
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      }
      case ABSOLUTE_SCALABLE: {
        String result = formatScaledCount(elements);
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      }
      case ABSOLUTE_SCALABLE_PER_SEC: {
        String result = formatScaledCount(elements) + "/s";
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      }
      case BYTES: {
        String result = formatBytes(elements);
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      }
      case BYTES_PER_SEC: {
        String result = formatBytes(elements) + "/s";
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      }
      case PERCENTS: {
        String result = formatPercentValue(elements, false);
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      }
      case DURATION_MS: {
        // Whole seconds use the SECONDS scale and anything with a millisecond remainder uses
        // MILLIS, so 5000 gives "5s" while 5250 gives 5s and 250ms.
        String result = formatDuration(elements, elements % 1000 == 0 ? TimeScale.SECONDS : TimeScale.MILLIS);
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      }
      case DURATION_MKS: {
        String result = formatMicros(elements);
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      }
      default:
        throw new UnexpectedValueException(unit);
    }
  }

  /**
   * Handles only the four count units; any other unit throws UnexpectedValueException. The label
   * is info.key when the count is exactly one and info.value otherwise, and the per-second forms
   * always use info.value.
   */
  public static String formatValueWithUnit(final long elements, TimeUnit2 unit, SeriesInfo info) {
    if (unit == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (elements < 0) {
      Asserts.fail();
    }
    switch (unit) {
      case ABSOLUTE:
        return formatInteger(elements) + " " + (elements == 1 ? info.key : info.value);
      case ABSOLUTE_PER_SEC:
        return formatInteger(elements) + " " + info.value + "/s";
      case ABSOLUTE_SCALABLE:
        return formatScaledCount(elements) + " " + (elements == 1 ? info.key : info.value);
      case ABSOLUTE_SCALABLE_PER_SEC:
        return formatScaledCount(elements) + " " + info.value + "/s";
      default:
        throw new UnexpectedValueException(unit);
    }
  }

  private static DateFormat createWeekdayTimeFormat() {
    final String pattern = isTwentyFourHour() ? "E HH:mm" : "E hh:mm a";
    final SimpleDateFormat result = new SimpleDateFormat(pattern, Locale.US);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private static DateFormat createDateTimeFormat() {
    final String pattern = isTwentyFourHour() ? "MMMM d, yyyy HH:mm:ss" : "MMMM d, yyyy hh:mm:ss a";
    final SimpleDateFormat result = new SimpleDateFormat(pattern, Locale.US);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private static DateFormat createTimeWithSecondsFormat() {
    final String pattern = isTwentyFourHour() ? "HH:mm:ss" : "hh:mm:ss a";
    final SimpleDateFormat result = new SimpleDateFormat(pattern, Locale.US);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private static DateFormat createTimeFormat() {
    final String pattern = isTwentyFourHour() ? "HH:mm" : "hh:mm a";
    final SimpleDateFormat result = new SimpleDateFormat(pattern, Locale.US);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private static DateFormat createDateTimeDashedFormat() {
    final String pattern = isTwentyFourHour() ? "yyyy-MM-dd \u2014 HH:mm" : "yyyy-MM-dd \u2014 hh:mm a";
    final SimpleDateFormat result = new SimpleDateFormat(pattern, Locale.US);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Finds midnight at the start of the current day in the default time zone by resetting the hour,
   * minute and second of a Calendar set to now.
   */
  private static long todayStartMillis() {
    final Calendar cal = Calendar.getInstance(Locale.US);
    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
    return cal.getTimeInMillis();
  }

  /**
   * Same start-of-day as todayStartMillis, moved back one calendar day with Calendar.add rather
   * than by subtracting a fixed number of milliseconds.
   */
  private static long yesterdayStartMillis() {
    final Calendar cal = Calendar.getInstance(Locale.US);
    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
    cal.add(Calendar.DATE, -1);
    return cal.getTimeInMillis();
  }

  /**
   * Times less than 24 hours after today's start show only the clock time. Times after the point
   * six days before today's start show the weekday and time. Anything else shows the abbreviated
   * month, day and year.
   */
  public static String formatDateAuto(final long dateTime) {
    final long todayStart = todayStartMillis();
    final long weekStart = todayStart - 1000L * 3600 * 24 * 6;
    if (todayStart < dateTime && dateTime - todayStart < 1000L * 3600 * 24) {
      final String result = formatWith(timeFormat, dateTime);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else
    if (weekStart < dateTime && dateTime - todayStart < 1000L * 3600 * 24) {
      final String result = formatWith(weekdayTimeFormat, dateTime);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else {
      final String result = formatWith(shortDateFormat, dateTime);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }

  /**
   * Returns null for a time in the future. Under a minute, minutes, and hours below six are
   * reported literally; after that the result is "today" or "yesterday" by calendar day, and then
   * whole days.
   */
  public static String formatTimeAgo(long dateTime) {
    final long diff = System.currentTimeMillis() - dateTime;
    if (diff < 0) {
      return null;
    }
    final long sec = diff / 1000;
    if (sec < 60) {
      return "less than a minute ago";
    }
    final long min = sec / 60;
    if (min == 1) {
      return "1 minute ago";
    }
    if (min < 60) {
      return min + " minutes ago";
    }
    final long hour = min / 60;
    if (hour == 1) {
      return "1 hour ago";
    }
    if (hour < 6) {
      return hour + " hours ago";
    }
    if (dateTime > todayStartMillis()) {
      return "today";
    }
    if (dateTime > yesterdayStartMillis()) {
      return "yesterday";
    }
    // Rounds partial days up: 30 hours gives 30/24 = 1, plus 1 for the 6-hour remainder, so "2
    // days ago".
    final long day = hour / 24 + (hour % 24 == 0 ? 0 : 1);
    return day == 1 ? "1 day ago" : (day + " days ago");
  }

  /**
   * The system property yk.formatTime24h forces 24-hour output and yk.formatTime12h forces
   * 12-hour, checked in that order. Otherwise the default locale's time pattern decides: it is
   * 24-hour when the pattern contains H, so "HH:mm" counts and "h:mm a" does not. A default format
   * that is not a SimpleDateFormat means 12-hour.
   */
  private static boolean isTwentyFourHour() {
    if (Boolean.getBoolean("yk.formatTime24h")) return true;
    if (Boolean.getBoolean("yk.formatTime12h")) return false;

    final DateFormat format = DateFormat.getTimeInstance();
    if (format instanceof SimpleDateFormat) {
      final SimpleDateFormat simpleFormat = (SimpleDateFormat) format;
      final String pattern = simpleFormat.toPattern();
      return pattern != null && pattern.contains("H");
    }
    return false;
  }

  public static String formatTimeOfDay(long time) {
    String result = formatWith(dateTimeFormat, time);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static String formatLongDate(long time) {
    String result = formatWith(longDateFormat, time);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static String formatDateTimeDashed(long time) {
    String result = formatWith(dateTimeDashedFormat, time);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static String formatIsoDate(long time) {
    String result = formatWith(isoDateFormat, time);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Uses only the last three digits, zero-padded after a dot: 5 gives ".005", 42 gives ".042" and
   * 1234 gives ".234".
   */
  public static String formatFractionalSeconds(long elements) {
    if (elements < 0) {
      Asserts.fail();
    }

    final StringBuilder buffer = new StringBuilder();

    final int divisor = 1000;
    final int fractionalPart = (int)(elements % divisor);

    if (fractionalPart == 0) {
      buffer.append(".000");
    } else
    if (fractionalPart < 10){
      buffer.append(".00").append(fractionalPart);
    } else
    if (fractionalPart < 100){
      buffer.append(".0").append(fractionalPart);
    } else {
      buffer.append('.').append(fractionalPart);
    }
    return buffer.toString();
  }

  /**
   * Takes the hundreds digit of the value, e.g. 1234 gives ".2".
   */
  public static String formatTenths(long time) {
    if (time < 0) {
      Asserts.fail();
    }
    return "." + (int)((time/100) % 10);
  }

  /**
   * Takes the last decimal digit of the value, e.g. 1234 gives ".4".
   */
  public static String formatHundredths(long time) {
    if (time < 0) {
      Asserts.fail();
    }
    return "." + (int) (time % 10);
  }

  /**
   * Rounds the magnitude half up and then restores the sign, so 1 of 3 gives 33.3 + 0.5, truncated
   * to 33. With hundredPercentSafety set, a rounded 100 that is not the full total becomes 99: 199
   * of 200 rounds 99.5 up to 100 and reports 99. A rounded -100 likewise becomes -99.
   */
  public static int percentValue(long value, long total, boolean hundredPercentSafety) {
    if (total <= 0) {
      Asserts.fail();
    }
    int result = (int)(Math.abs((double)value / (double)total) * 100 + 0.5) * (value < 0 ? -1 : 1);
    if (hundredPercentSafety) {
      if (result == 100 && value < total) {
        return 99;
      }
      if (result == -100 && (-value) < total) {
        return -99;
      }
    }
    return result;
  }


  /**
   * Sets the time on the thread-local Date, then formats it either with the plain call or into the
   * thread-local buffer with the dont-care position.
   */
  private static String formatWith(DateFormat format, long time) {
    final Date date = ThreadLocalBuffers.getDate();
    date.setTime(time);
    if (dontCarePosition == null) {
      String result = format.format(date);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    } else {
      final StringBuffer stringBuffer = ThreadLocalBuffers.getStringBuffer();
      format.format(date, stringBuffer, dontCarePosition);
      String result = stringBuffer.toString();
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }

  public static String formatInteger(long value) {
    final String result = formatSigned(value, false);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * When signed is true, only positive values get an explicit "+". Zero stays "0", and negatives
   * carry the formatter's own minus sign either way.
   */
  public static String formatSigned(long value, boolean signed) {
    if (dontCarePosition == null) {
      if (signed && value > 0) {
        String result = "+" + integerFormat.format(value);
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      } else {
        String result = integerFormat.format(value);
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
      }
    } else {
      final StringBuffer buffer = ThreadLocalBuffers.getStringBuffer();
      if (signed  && value > 0) {
        buffer.append('+');
      }
      integerFormat.format(value, buffer, dontCarePosition);
      String result = buffer.toString();
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }

  /**
   * Adds "s" to the unit for every count except exactly 1, so 0 and -1 are plural too.
   */
  public static String formatCountWithUnit(final long count, String unit) {
    if (unit == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    String result = formatInteger(count) + " " + (count == 1 ? unit : (unit + "s"));
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Chooses unitSingle only for a count of exactly 1 and unitMulti for every other count,
   * including 0 and negatives.
   */
  public static String formatCountWithUnits(final long count, String unitSingle, String unitMulti) {
    if (unitSingle == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (unitMulti == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    String result = formatInteger(count) + " " + (count == 1 ? unitSingle : unitMulti);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static String orUnknown(String value) {
    // Delegates to StringUtils.orDefault with "unknown" as the fallback value.
    final String result = StringUtils.orDefault(value, "unknown");
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

}
