/*
 * Implementations take whole event records and hand out the ids the records carry. write may fail
 * with an IOException that the caller must handle.
 */
package com.alvero.probes.youmonitor;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/**
 * Where the event writer puts its events: a log file, or memory.
 */
public interface IStorage {
  void write(@NotNull EventWriterBase$Event event) throws IOException;

  @NotNull String getSessionId();

  @NotNull String getLogId();

  /** A new id, unique within the log. */
  @NotNull String getEventId();
}
