/*
 * Handles patterns with time or zone fields, as chosen by TimeUtil.createFormat. parse builds a
 * ZonedDateTime from the parsed text and converts it to an Instant.
 */
package com.alvero.util;

import java.time.Instant;
import java.time.ZonedDateTime;

final class ZonedDateTimeFormat extends InstantFormat {

  private ZonedDateTimeFormat(final String pattern) {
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
        formatter.parse(str, ZonedDateTime::from).toInstant();
    if (_rtrn_1_ != null) {
      return _rtrn_1_;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * createFormat passes a null tag; the tag only selects this overload.
   */
  public ZonedDateTimeFormat(final String pattern, final ConstructorTag tag) {
    this(pattern);
  }
}
