/*
 * Base for the pattern formats that TimeUtil.createFormat returns. The constructor builds a
 * US-locale DateTimeFormatter from the pattern, format and formatMillis render an instant through
 * it, and each subclass supplies parse to turn text back into an instant.
 */
package com.alvero.util;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public abstract class InstantFormat {

  protected final DateTimeFormatter formatter;

  protected InstantFormat(final String pattern) {
    if (pattern == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    formatter = DateTimeFormatter.ofPattern(pattern, Locale.US).withZone(TimeUtil.systemZone);
  }

  public String format(final Instant instant) {
    if (instant == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Converting to the system zone first means the printed fields and offset are those of that
    // zone; with a UTC system zone, formatMillis(0) under yyyy-MM-dd gives 1970-01-01.
    ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(instant, TimeUtil.systemZone);
    String _rtrn_1_ = formatter.format(zonedDateTime);
    if (_rtrn_1_ != null) {
      return _rtrn_1_;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public String formatMillis(final long timeMillis) {
    String _rtrn_2_ = format(Instant.ofEpochMilli(timeMillis));
    if (_rtrn_2_ != null) {
      return _rtrn_2_;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public abstract Instant parse(String str);
}
