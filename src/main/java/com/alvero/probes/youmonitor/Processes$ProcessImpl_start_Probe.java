/*
 * Wraps process creation in two steps, and the object that onEnter returns comes back to onExit as
 * env. Before the start, onEnter puts the session id and a freshly drawn cause event id into the
 * new process's environment. It also merges the callback's key/value pairs into PATH,
 * LD_LIBRARY_PATH or JAVA_TOOL_OPTIONS. When no environment map is given, it sets the cause on the
 * current process through the callback instead, and flags the Result so onExit restores the root
 * cause. After the start, onExit records the pid in the shared Processes maps and writes a
 * "processStart" event that carries the same id. On Windows it also registers a listener that
 * reports the exit code.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.WindowsProcessExitListener;
import com.alvero.probes.WindowsProcessHelper;
import com.alvero.runtime.CallbackProxy;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Passes the session id and the cause event id to the environment of a starting process
 * and records the process start.
 */
public final class Processes$ProcessImpl_start_Probe {
  @SuppressWarnings("unused")
  @Nullable
  public static Object onEnter(@Nullable Map<String, String> environment) {
    String sessionId = EventWriter.getSessionId();
    if (StringUtils.isNullOrEmpty(sessionId)) {
      // Returning null makes onExit do nothing, so without a session id no event is recorded and
      // the environment is left unchanged.
      return null;
    }

    CallbackProxy callback = CallbackProxy.getInstance();

    // Flat array: each even index holds an upper-case variable name and the following index holds
    // its value.
    String[] envKeysAndValues = callback.getYmEnvKeysAndValues();
    String eventId = EventWriter.getInstance().nextEventId();
    // With no map to edit, only the cause is set, on the current process through the callback;
    // YOUMONITOR_SESSION_ID is not set in this branch.
    if (environment == null) {
      if (!eventId.isEmpty()) {
        //noinspection ConstantConditions
        callback
          .setEnv("YOUMONITOR_CAUSE", eventId);
      }
      return new Result(eventId, true);
    }

    // upper-cased name -> actual name of the variable
    Map<String, String> envMap = new HashMap<String, String>();
    //noinspection ConstantConditions
    for (String key : environment.keySet()) {
      // Matches names without regard to case, so a key "PATH" finds a variable spelled "Path" and
      // the existing entry is updated in place rather than duplicated.
      envMap.put(key.toUpperCase(Locale.ROOT), key);
    }
    try {
      environment.put("YOUMONITOR_SESSION_ID", sessionId);
      if (!eventId.isEmpty()) {
        environment.put("YOUMONITOR_CAUSE", eventId);
      }

      for (int i = 0; i < envKeysAndValues.length; i += 2) {
        String keyUpper = envKeysAndValues[i];
        String value = envKeysAndValues[i + 1];

        String key = envMap.get(keyUpper);
        if (key == null) {
          key = keyUpper;
        }

        char separator;
        if (keyUpper.equals("PATH")) {
          //
          // ';' on Windows, ':' on Unix
          //
          separator = Processes.IS_WINDOWS ? ';' : ':';
        } else if (keyUpper.equals("LD_LIBRARY_PATH")) {
          separator = ':';
        } else if (keyUpper.equals("JAVA_TOOL_OPTIONS")) {
          separator = ' ';
        } else {
          //noinspection ConstantConditions
          callback
            .messageToLogFile("warning: getYmEnvKeysAndValues() returned unexpected key " + keyUpper);
          // Names other than the three known ones are logged and skipped, since no separator is
          // known for them.
          continue;
        }

        String existing = environment.get(key);
        // An absent variable takes the value as is; a present one gets the value prepended. For
        // example, on Unix, PATH "/usr/bin" with value "/opt/x" becomes "/opt/x:/usr/bin". If the
        // value is already contained, nothing changes, so repeated starts don't grow the variable.
        if (existing == null) {
          environment.put(key, value);
        } else if (!existing.contains(value)) {
          environment.put(key, value + separator + existing);
        }
      }
    } catch (Throwable t) {
      //noinspection ConstantConditions
      callback
        .messageToLogFile("warning: failed to set environment for new process", t);
    }
    return new Result(eventId, false);
  }

  @SuppressWarnings("unused")
  public static void onExit(@Nullable String[] cmd, @Nullable Object env, @Nullable Process process) {
    if (env == null) {
      return;
    }
    Result result = (Result) env;

    // Undoes the onEnter change to the shared environment by putting back the root cause, unless
    // the root cause is empty.
    if (result.shouldRestoreEnvironment) {
      String cause = EventWriter.getInstance().myRootCause;
      if (!cause.isEmpty()) {
        CallbackProxy.getInstance()
          .setEnv("YOUMONITOR_CAUSE", cause);
      }
    }
    if (process == null) {
      return;
    }

    int pid = Processes.getPid(process);
    // Without a positive pid, the process is neither tracked nor reported.
    if (pid <= 0) {
      return;
    }

    // Both shared collections change under one lock on ourUnclosedPids, so other code holding that
    // lock sees them in step.
    synchronized (Processes.ourUnclosedPids) {
      Processes.ourProcess2Pid.put(process, pid);
      Processes.ourUnclosedPids.add(pid);
    }
    //noinspection ConstantConditions
    EventWriter
      .getInstance()
      .pointEvent("processStart")
      .setId(result.eventId)
      .append("pid", pid)
      .appendArray("cmd", cmd)
      .flush();

    if (Processes.IS_WINDOWS) {
      // Only on Windows does an exit listener report "processExit" with the pid and exit code.
      WindowsProcessExitListener listener = new WindowsProcessExitListener() {
        @Override
        public void processExited(int exitCode) {
          //noinspection ConstantConditions
          EventWriter
            .getInstance()
            .pointEvent("processExit")
            .append("pid", pid)
            .append("exitCode", exitCode)
            .flush();
        }
      };
      WindowsProcessHelper.addListener(process, listener);
    }
  }

  /**
   * Carries the drawn event id, and whether the environment must be restored, from onEnter to
   * onExit.
   */
  private static final class Result {
    private final String eventId;
    private final boolean shouldRestoreEnvironment;

    public Result(String eventId, boolean shouldRestoreEnvironment) {
      this.eventId = eventId;
      this.shouldRestoreEnvironment = shouldRestoreEnvironment;
    }
  }
}
