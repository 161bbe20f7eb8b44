/*
 * The three service states decoded from the executable's exit code.
 */
package com.alvero.clr;

enum MonitoringState {
  RUNNING,
  NOT_RUNNING,
  NOT_INSTALLED
}
