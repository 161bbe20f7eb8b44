/*
 * Labels TimeRuler ticks from a time and a tick index, and returns null to leave a tick without a
 * label.
 */
package com.alvero.deadlock;

public interface TimeFormatter {
  String format(long millis, int tick);
}
