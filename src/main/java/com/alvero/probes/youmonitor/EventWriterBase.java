package com.alvero.probes.youmonitor;

import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * Writer for sequence of JSON events
 */
public abstract class EventWriterBase {

  /**
   * The two constants below are written into the run event as "logVersion" and "agentVersion".
   */
  public static final int LOG_VERSION = 20170609;
  public static final String EVENT_RUN = "run";
  public static final String EVENT_JVM_EXIT = "jvmExit";
  public static final String EVENT_EXIT = "shutdownExit";
  public static final String EVENT_PROCESS_START = "processStart";
  public static final String EVENT_PROCESS_EXIT = "processExit";
  public static final String EVENT_THREAD_START = "threadStart";
  public static final String EVENT_TELEMETRY = "tele";
  public static final String EVENT_TELEMETRY_DEFINITION = "teleDef";
  public static final String EVENT_JENKINS_BUILD = "jenkinsBuild";
  public static final String EVENT_TEAMCITY_BUILD = "teamcityBuild";

  public static final String EVENT_EMPTY = "";
  public static final String TAG_EVENT_START = "s";
  public static final String TAG_EVENT_END = "e";
  public static final String TAG_EVENT_POINT = "p";
  public static final String TAG_EVENT_MODIFY = "m";
  public static final String PROPERTY_ERROR = "error";
  public static final String PROPERTY_THREAD = "t";
  public static final String PROPERTY_EVENT_ID = "id";
  public static final String PROPERTY_CAUSE = "cause";

  public static final String ENV_KEY_CAUSE = "YOUMONITOR_CAUSE";
  public static final String ENV_KEY_SESSION = "YOUMONITOR_SESSION_ID";
  public static final String ENV_KEY_REPOSITORY = "YOUMONITOR_REPOSITORY";

  protected IStorage myStorage;
  public final String myRootCause;

  protected final ILogWriter myLogWriter;

  /**
   * @param repositoryPath YouMonitor repository directory.
   * @param sessionId      external identifier
   * @param writer         internal agent logger.
   */
  public EventWriterBase(@Nullable String repositoryPath, @Nullable String sessionId, @NotNull ILogWriter writer) {
    // A missing repository path or a failing LocalStorage yields null storage. That turns event
    // logging off rather than failing this constructor.
    this(createLocalStorage(repositoryPath, sessionId, writer), writer);
  }

  @Nullable
  private static LocalStorage createLocalStorage(@Nullable String repositoryPath, @Nullable String sessionId,
                                                 @NotNull ILogWriter writer) {
    if (StringUtils.isEmpty(repositoryPath)) {
      writer.message("error: cannot create local storage: repository path is empty");
      return null;
    }

    // Any Throwable from the LocalStorage constructor is logged and swallowed, so the agent keeps
    // running without storage.
    try {
      return new LocalStorage(repositoryPath, sessionId, writer);
    } catch (Throwable e) {
      writer.message("error: cannot create local storage", e);
      return null;
    }
  }

  /**
   * @param storage internal IO component. Null value turns off event logging
   * @param writer  internal agent logger.
   */
  public EventWriterBase(@Nullable IStorage storage, @NotNull ILogWriter writer) {
    myLogWriter = writer;
    myStorage = storage;
    // The root cause id comes from storage, so it must be taken after myStorage is assigned.
    // Without storage it is empty.
    myRootCause = nextEventId();
  }

  /**
   * Writes the run event describing the process, the system and the JVM.
   *
   * @param cause       cause event id
   * @param pid         process id
   * @param cmd         process arguments
   * @param hostName    host name
   * @param hostId      host id
   * @param environment process environment
   * @param properties  JVM properties
   */
  protected final void runEvent(@Nullable String cause, long pid,
                                @NotNull String[] cmd,
                                @NotNull String hostName,
                                @NotNull String hostId,
                                @NotNull Map<?, ?> environment,
                                @NotNull Map<?, ?> properties) {
    // The run event carries myRootCause as its own id so later events can name it as cause. It is
    // written at once by flush().
    pointEvent(EVENT_RUN)
            .setCause(cause).setId(myRootCause)
            .append("logVersion", LOG_VERSION)
            .append("startTime", System.currentTimeMillis())
            .beginObject("process")
            .append("pid", pid)
            .appendArray("cmd", cmd)
            .append("user", System.getProperty("user.name"))
            .appendMap("environment", environment)
            .endObject()
            .beginObject("system")
            .append("hostName", hostName)
            .append("hostId", hostId)
            .append("os", System.getProperty("os.name", ""))
            .append("osVersion", System.getProperty("os.version", ""))
            .append("arch", System.getProperty("os.arch", ""))
            .append("cpuCount", Runtime.getRuntime().availableProcessors())
            .endObject()
            .beginObject("java")
            .append("agentVersion", "2019.1-b117")
            .appendMap("properties", properties)
            .appendArray("vmArguments", "")
            .append("classpath", "")
            .append("bootClasspath", "")
            .append("systemClasspath", "")
            .endObject()
            .flush();
  }

  /**
   * Writes the event to the storage, if any.
   *
   * @param event event.
   */
  public final void writeEvent(@NotNull EventWriterBase$Event event) {
    // With no storage, either never created or already closed, events are built but dropped.
    if (myStorage == null) {
      return;
    }

    // Storage failures are logged and never propagate into the instrumented code that triggered
    // the event.
    try {
      myStorage.write(event);
    } catch (Throwable e) {
      myLogWriter.message("write event failed", e);
    }
  }

  /**
   * Only LocalStorage has a stream to close. Clearing myStorage afterwards makes all later writes
   * no-ops and all ids empty.
   */
  public void close() {
    if (myStorage instanceof LocalStorage) {
      ((LocalStorage) myStorage).closeOutputStream();
    }
    myStorage = null;
  }

  //
  // Tech and util
  // Start

  /**
   * @return uptime of current VM.
   */
  protected abstract long getUptime();

  @NotNull
  public String getSession() {
    // Returns empty, never null, when there is no storage.
    return myStorage == null ? "" : myStorage.getSessionId();
  }

  @NotNull
  public String getLogId() {
    return myStorage == null ? "" : myStorage.getLogId();
  }

  static int getThreadId() {
    // Thread ids larger than Integer.MAX_VALUE wrap when cast to int.
    return (int) Thread.currentThread().getId();
  }

  /**
   * Creates a point event but does not write it to ostream.
   *
   * @param type event type
   * @return new context
   */
  @NotNull
  public final EventWriterBase$Event pointEvent(@NotNull String type) {
    // Nothing is written until flush() is called on the returned event.
    return new EventWriterBase$Event(this, TAG_EVENT_POINT, type);
  }

  @NotNull
  public final EventWriterBase$Event modifyEvent(@NotNull String type, @Nullable Throwable error) {
    // A null error leaves the event without an error object.
    return new EventWriterBase$Event(this, TAG_EVENT_MODIFY, type)
            .setError(null, error);
  }

  /**
   * Creates event but does not write it to ostream.
   * <p>
   *
   * @param type event type
   * @return new context
   */
  @NotNull
  public final EventWriterBase$Event startEvent(@NotNull String type) {
    return new EventWriterBase$Event(this, TAG_EVENT_START, type);
  }

  /**
   * Creates the end of an event started using {@link #startEvent(String)}.
   * <p>
   *
   * @param type event type
   * @return new context
   */
  @NotNull
  public final EventWriterBase$Event endEvent(@NotNull String type) {
    return new EventWriterBase$Event(this, TAG_EVENT_END, type);
  }

  @NotNull
  public final EventWriterBase$Event endEvent(@NotNull String type, @Nullable Throwable error) {
    return new EventWriterBase$Event(this, TAG_EVENT_END, type).setError(null, error);
  }

  @NotNull
  final String getShortEventId(@NotNull String eventId) {
    // Ids are shortened against the log id only when storage exists; otherwise they are returned
    // unchanged.
    return myStorage == null ? eventId : StringUtils.shortenId(eventId, getLogId());
  }

  @NotNull
  public final String nextEventId() {
    // Empty without storage; probes check for empty and skip their events.
    return myStorage == null ? "" : myStorage.getEventId();
  }

  //
  // Tech and util
  // End
}
