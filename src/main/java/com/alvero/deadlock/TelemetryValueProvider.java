/*
 * Supplies the display text for a telemetry value at a record index.
 */
package com.alvero.deadlock;

public interface TelemetryValueProvider {
  String getTelemetryValueText(int recordIndex);
}
