/*
 * Keys for the four telemetry check boxes of the startup options panel.
 */
package com.alvero.jeewizard;

enum TelemetryOption {
  DELAY, STACK_TRACE_TELEMETRY, EXCEPTIONS_TELEMETRY, PROBES
}
