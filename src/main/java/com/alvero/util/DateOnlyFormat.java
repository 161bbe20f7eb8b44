/*
 * Handles patterns with only date fields, as chosen by TimeUtil.createFormat. Formatting comes
 * from InstantFormat, and parse reads a calendar date and returns the instant at which that day
 * starts in the system zone.
 */
package com.alvero.util;

import java.time.Instant;
import java.time.LocalDate;

final class DateOnlyFormat extends InstantFormat {

  private DateOnlyFormat(final String pattern) {
    super(pattern);
    if (pattern == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  @Override
  public Instant parse(final String str) {
    if (str == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Instant _rtrn_1_ =
        formatter.parse(str, LocalDate::from).atStartOfDay(TimeUtil.systemZone).toInstant();
    if (_rtrn_1_ != null) {
      return _rtrn_1_;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * createFormat passes a null tag; the tag only selects this overload.
   */
  public DateOnlyFormat(final String pattern, final ConstructorTag tag) {
    this(pattern);
  }
}
