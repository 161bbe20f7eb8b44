/*
 * Hands a build cause to a Gradle daemon through the client object's environment. Runs only when
 * the object is non-null, a session id exists and a fresh event id can be had. The fresh id is
 * first recorded as an empty-typed point event. It is then stored, with the session id, under
 * YOUMONITOR_CAUSE and YOUMONITOR_SESSION_ID. Gradle.onBuildStart reads the cause variable on the
 * daemon side.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.ReflectionUtil;
import com.alvero.runtime.CallbackProxy;
import com.alvero.util.StringUtils;

import java.util.Map;

public final class Gradle$DaemonClientParametersPatcher {

  public static void onEnter(Object o) {
    if (o == null) {
      return;
    }

    String sessionId = EventWriter.getSessionId();
    if (sessionId == null) {
      return;
    }

    EventWriter writer = EventWriter.getInstance();
    String cause = writer.nextEventId();
    // An empty id means the writer has no storage, so there is nothing to link to.
    if (StringUtils.isEmpty(cause)) {
      return;
    }
    writer.pointEvent(EventWriterBase.EVENT_EMPTY).setId(cause).flush();

    // passes the cause and the session to the daemon through the client's environment variables
    try {
      // The method is named by a name plus JVM descriptor string; any failure here is logged and
      // not rethrown.
      Object envVariables = ReflectionUtil.callMethod0(o, "getEnvVariables:()Ljava/util/Map;");
      if (envVariables instanceof Map) {
        Map<String, String> environment = (Map<String, String>) envVariables;
        environment.put(EventWriterBase.ENV_KEY_CAUSE, cause);
        environment.put(EventWriterBase.ENV_KEY_SESSION, sessionId);
      }
    } catch (Throwable e) {
      CallbackProxy.getInstance().messageToLogFile("error: can not set gradle daemon environment", e);
    }
  }
}
