/*
 * Immutable pair of unit words; the constructor sets both fields once, and callers read them
 * directly.
 */
package com.alvero.chart.series;

/**
 * Unit words of a counted curve: key for a count of one, value for any other count and for rates.
 */
public final class SeriesInfo {
  public final String key;
  public final String value;

  public SeriesInfo(String key, String value) {
    this.key = key;
    this.value = value;
  }
}
