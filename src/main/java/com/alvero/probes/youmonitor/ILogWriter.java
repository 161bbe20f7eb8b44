/*
 * EventWriter$LogFileWriter implements this over the agent's log file.
 */
package com.alvero.probes.youmonitor;

/**
 * The agent's own log, for the probes' diagnostics.
 */
public interface ILogWriter {
  void message(String message);

  void message(String message, Throwable e);
}
