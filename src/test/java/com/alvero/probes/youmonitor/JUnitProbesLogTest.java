package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.events.JUnitTest;
import com.alvero.youmonitor.internal.ProcessDetails;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.EventGroupIndex;
import com.alvero.youmonitor.log.LogSource;
import com.alvero.youmonitor.repository.LocalPackage;
import com.alvero.youmonitor.repository.model.Repository;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The JUnit probes, called as the agent calls them around a test run, write an event log into the
 * repository named by YOUMONITOR_REPOSITORY; the build monitor reads it back as a build.
 */
class JUnitProbesLogTest {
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
  void probesWriteLogThatLoadsAsBuild(@TempDir File repository) throws Exception {
    CallbackProxy.getInstance().setEnv(EventWriterBase.ENV_KEY_REPOSITORY, repository.getPath());

    Description passing = new Description("testAdd(com.x.CalcTest)");
    JUnitTests$RunNotifier_testStarted_Probe.onReturn(passing);
    JUnitTests$RunNotifier_testFinished_Probe.onEnter(passing);
    Description failing = new Description("testDiv(com.x.CalcTest)");
    JUnitTests$RunNotifier_testStarted_Probe.onReturn(failing);
    JUnitTests$RunNotifier_testFailure_Probe.onEnter(new Failure());
    JUnitTests$RunNotifier_testFinished_Probe.onEnter(failing);
    EventWriter.endSession();

    File[] logs = new File(repository, "logs").listFiles();
    assertEquals(1, logs.length);

    LogSource source = new LocalPackage(repository, new Repository("guid-2", "probes")).createRoot();
    source.load();
    List<Build> builds = new EventGroupIndex(source).snapshotGroups();
    assertEquals(1, builds.size());
    List<? extends Event> events = builds.get(0).getItems();

    ProcessDetails run = (ProcessDetails) events.stream().filter(e -> e instanceof ProcessDetails).findFirst().get();
    assertEquals(ProcessHandle.current().pid(), run.getPid());

    JUnitTest[] tests = events.stream().filter(e -> e instanceof JUnitTest).toArray(JUnitTest[]::new);
    assertEquals(2, tests.length);
    assertEquals("com.x.CalcTest", tests[0].className);
    assertEquals("testAdd", tests[0].methodName);
    assertNull(tests[0].myError);
    assertEquals("testDiv", tests[1].methodName);
    assertEquals("expected 2", tests[1].myError.message);
    assertEquals("java.lang.IllegalStateException", tests[1].myError.exception.className);
    assertSame(run, tests[0].parent);
  }
}
