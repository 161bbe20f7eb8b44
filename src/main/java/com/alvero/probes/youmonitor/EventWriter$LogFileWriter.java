/*
 * Adapts ILogWriter to CallbackProxy's agent log and prefixes each line with "YouMonitor: ". The
 * two-argument form also prints the throwable's stack trace.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;

/**
 * Writes the event writer's diagnostics to the agent's log file.
 */
final class EventWriter$LogFileWriter implements ILogWriter {
  @Override
  public void message(String message) {
    CallbackProxy.getInstance().messageToLogFile("YouMonitor: " + message);
  }

  @Override
  public void message(String message, Throwable e) {
    CallbackProxy.getInstance().messageToLogFile("YouMonitor: " + message, e);
  }
}
