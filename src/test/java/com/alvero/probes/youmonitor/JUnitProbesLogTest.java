/*
 * Calls the JUnit probes for one passing and one failing test, ends the session and parses the
 * single log file line by line with Gson. After telemetry lines are dropped, six events remain in
 * order: the run, the start and end of testAdd, the start of testDiv, its failure and its end.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The JUnit probes, called as the agent calls them around a test run, write an event log into the
 * repository named by YOUMONITOR_REPOSITORY: one JSON event a line, the run event first.
 */
class JUnitProbesLogTest {
  /**
   * Description and Failure give the probes only the getters they use: a display name, and an
   * exception with the message expected 2.
   */
  public static final class Description {
    private final String myName;

    Description(String name) {
      myName = name;
    }

    public String getDisplayName() {
      return myName;
    }
  }

  public static final class Failure {
    public Throwable getException() {
      return new IllegalStateException("expected 2");
    }
  }

  @Test
  void probesWriteTheEventLog(@TempDir File repository) throws Exception {
    CallbackProxy.getInstance().setEnv(EventWriterBase.ENV_KEY_REPOSITORY, repository.getPath());
    EventWriter.ensureSessionStarted();

    Description passing = new Description("testAdd(com.x.CalcTest)");
    // A test starts on return from testStarted and ends on entry to testFinished; the failure
    // probe is called between the two.
    JUnitTests$RunNotifier_testStarted_Probe.onReturn(passing);
    JUnitTests$RunNotifier_testFinished_Probe.onEnter(passing);
    Description failing = new Description("testDiv(com.x.CalcTest)");
    JUnitTests$RunNotifier_testStarted_Probe.onReturn(failing);
    JUnitTests$RunNotifier_testFailure_Probe.onEnter(new Failure());
    JUnitTests$RunNotifier_testFinished_Probe.onEnter(failing);
    EventWriter.endSession();

    // One session was run, so exactly one log file is expected under logs.
    File[] logs = new File(repository, "logs").listFiles();
    assertEquals(1, logs.length);
    List<JsonObject> events = new ArrayList<>();
    for (String line : Files.readAllLines(logs[0].toPath(), StandardCharsets.UTF_8)) {
      JsonObject event = JsonParser.parseString(line).getAsJsonObject();
      // telemetry and heartbeats may come in between
      if (!event.has("tele") && !event.has("teleDef") && !event.has("")) {
        events.add(event);
      }
    }
    assertEquals(6, events.size());

    JsonObject run = events.get(0).getAsJsonObject("run");
    assertEquals(EventWriterBase.LOG_VERSION, run.get("logVersion").getAsInt());
    assertEquals(ProcessHandle.current().pid(), run.getAsJsonObject("process").get("pid").getAsLong());
    assertEquals("$1", events.get(0).get("id").getAsString());

    JsonObject start = events.get(1);
    assertTrue(start.has("s"));
    // The display name testAdd(com.x.CalcTest) is split into the class in parentheses and the
    // method before them.
    assertEquals("com.x.CalcTest", start.getAsJsonObject("junitTest").get("class").getAsString());
    assertEquals("testAdd", start.getAsJsonObject("junitTest").get("method").getAsString());
    assertTrue(events.get(2).has("e"));
    assertFalse(events.get(2).has("error"));

    // Event 3 is the start of testDiv; event 4 is its failure, marked m, with the exception's
    // message and class name.
    JsonObject failure = events.get(4);
    assertTrue(failure.has("m"));
    JsonObject error = failure.getAsJsonObject("error");
    assertEquals("expected 2", error.get("message").getAsString());
    assertEquals("java.lang.IllegalStateException", error.getAsJsonObject("exception").get("class").getAsString());
    assertTrue(events.get(5).has("e"));
  }
}
