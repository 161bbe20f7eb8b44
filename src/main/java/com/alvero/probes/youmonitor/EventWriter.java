/*
 * Keeps one process-wide event writer for the monitoring session. getInstance creates it lazily
 * from CallbackProxy environment values and, the first time, starts daemon threads that read
 * ourInstance on each pass to write a telemetry record every second and an empty point event every
 * five seconds. ensureSessionStarted and endSession switch JAVA_TOOL_OPTIONS and the session
 * environment variables. Clearing ourInstance makes the next getInstance build a fresh writer,
 * whose constructor writes the run event and publishes the session id.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class EventWriter extends EventWriterBase {

  /**
   * Assigned once and never reset, so the telemetry loop keeps running across writer replacements.
   */
  static Telemetry ourTelemetry;

  static EventWriter ourInstance;
  private static final Object ourLock = new Object();
  private static String ourSessionId = null;
  private static boolean ourHeartBeatStarted;

  /**
   * The fast path reads ourInstance without the lock; creation happens under ourLock, and the
   * second check stops concurrent first callers from building two writers.
   */
  public static EventWriter getInstance() {
    EventWriter local = ourInstance;
    if (local != null) {
      return local;
    }
    synchronized(ourLock) {
      if (ourInstance != null) {
        return ourInstance;
      }
      ourInstance = new EventWriter(CallbackProxy.getInstance());
      // ourTelemetry is assigned before the thread is created, so if the thread fails to start,
      // telemetry stays set and the start is not retried.
      if (ourTelemetry == null) {
        ourTelemetry = new Telemetry();
        try {
          Thread telemetry_thread = new Thread(
            new Runnable() {
              public void run() {
                // ourInstance is reread on every pass, so the loop follows the current writer and
                // skips passes while it is null after ensureSessionStarted.
                while (true) {
                  Assertions.sleep(1000L);
                  EventWriter writer = ourInstance;
                  if (writer != null) {
                    ourTelemetry.writeTelemetryRecord(writer);
                  }
                }
              }
            },
            "YJPAgent-YouMonitor-Telemetry"
          );
          telemetry_thread.setDaemon(true);
          telemetry_thread.start();
        } catch(Throwable ignored) {
        }
      }
      if (!ourHeartBeatStarted) {
        // The flag is set before the try, so a heartbeat thread that fails to start is never
        // retried.
        ourHeartBeatStarted = true;
        try {
          Thread t = new Thread(
            new Runnable() {
              public void run() {
                while (true) {
                  Assertions.sleep(5 * 1000L);
                  EventWriter writer = ourInstance;
                  if (writer != null) {
                    // The heartbeat is a point event with an empty name.
                    writer.pointEvent("").flush();
                  }
                }
              }
            },
            "YJPAgent-YouMonitor-Heartbeat"
          );
          t.setDaemon(true);
          t.start();
        } catch(Throwable ignored) {
        }
      }
      local = ourInstance;
    }
    if (local != null) {
      return local;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public EventWriter(CallbackProxy c) {
    super(
      c.getEnv("YOUMONITOR_REPOSITORY"),
      c.getEnv("YOUMONITOR_SESSION_ID"),
      new EventWriter$LogFileWriter()
    );
    // If the base constructor leaves myStorage null, the writer still exists, but no run event is
    // written and the session id and environment stay unchanged.
    if (myStorage == null) {
      return ;
    }

    ourSessionId = myStorage.getSessionId();
    Map properties = new HashMap();
    Map legacy_properties = new HashMap();
    runEvent(
      c.getEnv("YOUMONITOR_CAUSE"),
      c.getPid(),
      c.getCommandLine(),
      StringUtils.nullToEmpty(c.getHostName()),
      StringUtils.nullToEmpty(c.getHostId()),
      properties,
      legacy_properties
    );
    // The session id and root cause are written back through setEnv only after runEvent, so later
    // reads of these variables return this writer's values.
    c.setEnv("YOUMONITOR_SESSION_ID", ourSessionId);
    c.setEnv("YOUMONITOR_CAUSE", myRootCause);

    // On the first getInstance call this constructor runs before ourTelemetry is assigned there,
    // so this branch serves writers created afterwards.
    if (ourTelemetry != null) {
      ourTelemetry.newLogStarted();
    }
  }

  @Override
  protected long getUptime() {
    return CallbackProxy.getInstance().getUptimeMs();
  }

  public static String getSessionId() {
    return ourSessionId;
  }

  /**
   * A non-null ourSessionId means a session is active and nothing changes; otherwise the instance
   * is cleared so the next getInstance constructs a writer and a session id.
   */
  public static void ensureSessionStarted() {
    synchronized(ourLock) {
      if (ourSessionId != null) { // session already active
        return;
      }

      // Turn on JAVA_TOOL_OPTIONS and let the next getInstance() create a new writer
      CallbackProxy p = CallbackProxy.getInstance();
      p.setJavaToolOptions(true);
      ourInstance = null;
    }
  }

  /**
   * Clears the session environment, closes the current writer and resets the id, logging a warning
   * if no writer exists or no session was active; ourInstance is left set, so getInstance keeps
   * returning the closed writer until ensureSessionStarted clears it.
   */
  public static void endSession() {
    synchronized(ourLock) {
      CallbackProxy p = CallbackProxy.getInstance();

      p.messageToLogFile("endSession");
      p.setJavaToolOptions(false);
      p.setEnv("YOUMONITOR_SESSION_ID", "");
      p.setEnv("YOUMONITOR_CAUSE", "");
      p.setEnv("YOUMONITOR_REPOSITORY", "");

      if (ourInstance != null) {
        ourInstance.close();
      } else {
        p.messageToLogFile("warning: endSession: the instance is null");
      }

      if (ourSessionId == null) {
        p.messageToLogFile("warning: endSession: was no active session");
      }

      ourSessionId = null;
    }
  }

  /**
   * Uses only an existing writer and never creates one, so if none exists no jvmExit event is
   * written.
   */
  public static void onJvmExit() {
    EventWriter local = ourInstance;
    if (local == null) {
      return;
    }

    local.pointEvent("jvmExit").flush();
  }

}
