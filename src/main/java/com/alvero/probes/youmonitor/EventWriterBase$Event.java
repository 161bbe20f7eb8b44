/*
 * Builds one JSON event as a single line of text and passes it to its EventWriterBase for storage.
 * The constructor opens the outer object with the tag keyed to the writer's uptime and "t" keyed
 * to the thread id, then opens a nested object named by the type. Later appends fill that nested
 * object until flush closes it, adds id, cause and error beside it, ends the line and calls
 * writer.writeEvent(this). For example, a point event of type "run" starts as
 * {"p":1234,"t":1,"run":{.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * JSON Event
 */
public final class EventWriterBase$Event {

  final String tag;
  final String type;

  /**
   * True once a member has been written at the current nesting level, so the next one gets a
   * leading comma; begin methods reset it and value or end methods set it.
   */
  boolean addComma;
  /**
   * Holds the JSON written so far; it is complete only after flush appends the closing "}\n".
   */
  final StringBuilder builder;

  /**
   * These four values are stored by setError, setId and setCause and read only in flush, so they
   * can be set at any point before flushing.
   */
  @Nullable private String errorMessage;
  @Nullable private Throwable errorException;
  @Nullable private String eventId;
  @Nullable private String cause;

  final EventWriterBase writer;

  EventWriterBase$Event(EventWriterBase base, @NotNull String tag, @NotNull String type) {
    writer = base;
    this.tag = tag;
    this.type = type;
    builder = new StringBuilder("{");

    append(tag, base.getUptime());
    append("t", EventWriterBase.getThreadId());
    // Left open on purpose: every append until flush lands inside this type object.
    beginObject(type);
  }

  public final void flush() {
    // Closes the type object, so id, cause and error become members of the outer object next to
    // the tag.
    endObject();

    if (!StringUtils.isEmpty(eventId)) {
      // getShortEventId returns the id unchanged when the writer has no storage; otherwise
      // StringUtils.shortenId is applied with the log id.
      append(EventWriterBase.PROPERTY_EVENT_ID, writer.getShortEventId(eventId));
    }
    if (!StringUtils.isEmpty(cause)) {
      append(EventWriterBase.PROPERTY_CAUSE, writer.getShortEventId(cause));
    }

    Throwable exception = errorException;
    String message = errorMessage;
    // The error object is written if either part was set; the message comes from the exception
    // when no message was given.
    if (message != null || exception != null) {
      beginObject(EventWriterBase.PROPERTY_ERROR);
      append("message", StringUtils.nullToEmpty(message != null ? message : exception.getMessage()));
      if (exception != null) {
        append("exception", exception);
      }
      endObject();
    }

    // The trailing newline keeps each event on its own line in the output.
    builder.append("}\n");
    writer.writeEvent(this);
  }

  /**
   * A null name writes only the separator, which is how array elements and anonymous objects
   * inside arrays are written.
   */
  protected final void appendName(@Nullable String name) {
    if (addComma) {
      builder.append(",");
    }
    if (name != null) {
      builder.append("\"").append(StringUtils.escapeJson(name)).append("\":");
    }
  }

  @NotNull
  public final EventWriterBase$Event append(@Nullable String name, long value) {
    appendName(name);
    builder.append(value);
    addComma = true;
    return this;
  }

  @NotNull
  public final EventWriterBase$Event append(@Nullable String name, boolean value) {
    appendName(name);
    builder.append(value);
    addComma = true;
    return this;
  }

  @NotNull
  public final EventWriterBase$Event append(@Nullable String name, @Nullable String value) {
    // A null value writes nothing, not even the name, and leaves addComma unchanged, so the key is
    // simply absent.
    if (value != null) {
      appendName(name);
      builder.append("\"").append(StringUtils.escapeJson(value)).append("\"");
      addComma = true;
    }
    return this;
  }

  @NotNull
  public final EventWriterBase$Event appendArray(@Nullable String name, @NotNull String... value) {
    beginArray(name);
    for (String string : value) {
      // Each element is written as a quoted JSON string; null elements are passed through
      // StringUtils.nullToDefault with "null" as the default.
      append((String) null, StringUtils.nullToDefault(string, "null"));
    }
    endArray();
    return this;
  }

  @NotNull
  public final EventWriterBase$Event appendMap(@Nullable String name, @NotNull Map<?, ?> value) {
    beginObject(name);
    for (Map.Entry<?, ?> entry : value.entrySet()) {
      Object key = entry.getKey();
      // Keys that are not Strings are skipped. Values that are not Strings are written as the
      // quoted text "null". For example, {"a":"b", 1:"x", "c":2} becomes {"a":"b","c":"null"}.
      if (!(key instanceof String)) {
        // ignore not string key
        continue;
      }
      Object entryValue = entry.getValue();
      append((String) key, entryValue instanceof String ? (String) entryValue : "null");
    }
    endObject();
    return this;
  }

  @NotNull
  public final EventWriterBase$Event beginObject(@Nullable String name) {
    appendName(name);
    builder.append("{");
    addComma = false;
    return this;
  }

  @NotNull
  public final EventWriterBase$Event endObject() {
    builder.append("}");
    addComma = true;
    return this;
  }

  @NotNull
  public final EventWriterBase$Event beginArray(@Nullable String name) {
    appendName(name);
    builder.append("[");
    addComma = false;
    return this;
  }

  @NotNull
  public final EventWriterBase$Event endArray() {
    builder.append("]");
    addComma = true;
    return this;
  }

  @NotNull
  public final EventWriterBase$Event append(@Nullable String name, Throwable error) {
    // Writes class, message and stack, then the cause as a nested object of the same shape. The
    // recursion stops when there is no cause or the cause is the exception itself. A null message
    // is dropped by append.
    beginObject(name);
    append("class", error.getClass().getName());
    append("message", error.getMessage());
    append("stack", error.getStackTrace());
    Throwable causeThrowable = error.getCause();
    if (causeThrowable != null && causeThrowable != error) {
      append("cause", causeThrowable);
    }
    endObject();
    return this;
  }

  @NotNull
  public final EventWriterBase$Event append(@Nullable String name, StackTraceElement[] stackTrace) {
    return append(name, stackTrace, 0);
  }

  @NotNull
  public final EventWriterBase$Event append(@Nullable String name, StackTraceElement[] stackTrace, int skipped) {
    // Frames before index skipped are left out. A null file name is dropped. The line is written
    // only when it is positive, and "native" only when it is true.
    beginArray(name);
    for (int i = skipped; i < stackTrace.length; i++) {
      StackTraceElement element = stackTrace[i];
      beginObject(null);
      append("class", element.getClassName());
      append("method", element.getMethodName());
      append("file", element.getFileName());
      int lineNumber = element.getLineNumber();
      if (lineNumber > 0) {
        append("line", lineNumber);
      }
      if (element.isNativeMethod()) {
        append("native", true);
      }
      endObject();
    }
    endArray();
    return this;
  }

  /**
   * Sets the error status; null arguments leave the previous values.
   * "error.message" is taken from the exception if message is not set.
   *
   * @param message   can be null
   * @param exception can be null.
   * @return itself.
   */
  @NotNull
  public final EventWriterBase$Event setError(@Nullable String message, @Nullable Throwable exception) {
    if (message != null) {
      errorMessage = message;
    }
    if (exception != null) {
      errorException = exception;
    }
    return this;
  }

  @NotNull
  public EventWriterBase$Event setId(@Nullable String eventId) {
    this.eventId = eventId;
    return this;
  }

  @NotNull
  public EventWriterBase$Event setCause(@Nullable String cause) {
    this.cause = cause;
    return this;
  }

  @Nullable
  public String getEventId() {
    return eventId;
  }

  @NotNull
  public EventWriterBase getWriter() {
    return writer;
  }

  /**
   * Equivalent to {@code getWriter().endEvent(type).setId(id)}.
   *
   * @return new event
   */
  @NotNull
  public EventWriterBase$Event end() {
    return writer.endEvent(type).setId(eventId);
  }
}
