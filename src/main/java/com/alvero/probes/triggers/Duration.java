/*
 * Stores a count and a unit without normalizing them, so 60s and 1m are not equal although both
 * give 60000 milliseconds. Parsing takes the unit from the postfix and the number from what
 * precedes it, and serializing writes the same two parts back.
 */
package com.alvero.probes.triggers;

/**
 * A trigger setting's time span: a count of a unit. Its text form is the count followed by the
 * unit's postfix, e.g. "30s", "5m", "250ms"; a bare number means seconds.
 */
public final class Duration {
  public enum Unit {
    MILLISECONDS("ms", 1L),
    SECONDS("s", 1000L),
    MINUTES("m", 60000L),
    /**
     * Factors to milliseconds, so getMilliseconds of "2h" is 2 * 3600000 = 7200000.
     */
    HOURS("h", 3600000L);

    public final String mySerializationPostfix;
    final long myMilliseconds;

    Unit(String postfix, long milliseconds) {
      mySerializationPostfix = postfix;
      myMilliseconds = milliseconds;
    }

    @Override
    public String toString() {
      // Gives the lower-case constant name, e.g. "seconds", not the postfix.
      return name().toLowerCase();
    }
  }

  public static final Duration ZERO = new Duration(0L);

  public final long myValue;
  public final Unit myUnit;

  public Duration(long value, Unit unit) {
    myValue = value;
    myUnit = unit;
  }

  /** A count of seconds. */
  public Duration(long seconds) {
    this(seconds, Unit.SECONDS);
  }

  /** Parses the text form; a malformed number throws NumberFormatException. */
  public Duration(String text) {
    // Both helpers get the trimmed text, so " 5m " parses as 5 minutes. A null text throws
    // NullPointerException.
    this(parseValue(text.trim()), parseUnit(text.trim()));
  }

  private static Unit parseUnit(String text) {
    // "ms" is tested before "m" and "s", which it ends with and contains
    if (text.endsWith(Unit.MILLISECONDS.mySerializationPostfix)) return Unit.MILLISECONDS;
    for (Unit unit : Unit.values()) {
      if (text.endsWith(unit.mySerializationPostfix)) return unit;
    }
    // Text without a known postfix counts as seconds. An unknown postfix such as "d" stays in the
    // number and then fails in Long.parseLong.
    return Unit.SECONDS;
  }

  private static long parseValue(String text) {
    Unit unit = parseUnit(text);
    // For "250ms" the unit is MILLISECONDS and the number is "250". For "30" no postfix matches,
    // so the whole text is parsed as the number.
    String number = text.endsWith(unit.mySerializationPostfix) ? text.substring(0, text.length() - unit.mySerializationPostfix.length()) : text;
    return Long.parseLong(number.trim());
  }

  public long getMilliseconds() {
    return myValue * myUnit.myMilliseconds;
  }

  public String getSerialized() {
    return myValue + myUnit.mySerializationPostfix;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Duration && ((Duration)o).myValue == myValue && ((Duration)o).myUnit == myUnit;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(myValue) * 31 + myUnit.hashCode();
  }

  @Override
  public String toString() {
    return getSerialized();
  }
}
