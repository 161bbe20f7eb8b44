/*
 * Writes logs in the JSON-line format into a temp repository's logs folder. It loads them through
 * the LocalPackage root LogSource and groups them with EventGroupIndex into builds, then checks
 * the event trees. Records with s and e open and close an event. The run header maps every log
 * time t to startTime + t - p, using its own p. Ids are local to a log, and a cause names another
 * log's record as log name plus id.
 */
package com.alvero.youmonitor.log;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.gradle.GradleTask;
import com.alvero.youmonitor.internal.ProcessDetails;
import com.alvero.youmonitor.repository.LocalPackage;
import com.alvero.youmonitor.repository.model.Repository;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A log written by hand in the probes' JSON-line format, read through the repository's log source
 * and grouped into a build.
 */
class LogParsingTest {
  /**
   * Header record: pid 77, p 40 and startTime 1000, so log time t becomes 1000 + t - 40. Its id
   * "$1" lets another log's record point at it.
   */
  private static final String RUN = "{\"p\":40,\"t\":1,\"run\":{\"logVersion\":20170609,\"startTime\":1000,"
    + "\"process\":{\"pid\":77,\"cmd\":[\"gradle\",\"build\"],\"user\":\"u\",\"environment\":{\"HOME\":\"/h\"}},"
    + "\"system\":{\"hostName\":\"h\",\"hostId\":\"id1\",\"os\":\"Linux\",\"osVersion\":\"6\",\"arch\":\"amd64\",\"cpuCount\":4},"
    + "\"java\":{\"agentVersion\":\"1\",\"properties\":{\"java.version\":\"17\"},\"vmArguments\":[\"\"],"
    + "\"classpath\":\"\",\"bootClasspath\":\"\",\"systemClasspath\":\"\"}},\"id\":\"$1\"}\n";

  private static List<Build> load(File root, String log) throws Exception {
    // Shorthand for a build with only its main log.
    return load(root, log, null);
  }

  private static List<Build> load(File root, String log, String childLog) throws Exception {
    File logs = new File(root, "logs");
    logs.mkdirs();
    // The build's name comes from the file name up to the first dot, so b1.main.log and
    // b1.child.log end up in the one build "b1".
    Files.write(new File(logs, "b1.main.log").toPath(), log.getBytes(StandardCharsets.UTF_8));
    if (childLog != null) {
      Files.write(new File(logs, "b1.child.log").toPath(), childLog.getBytes(StandardCharsets.UTF_8));
    }
    LogSource source = new LocalPackage(root, new Repository("guid-1", "repo")).createRoot();
    // load() reads the log files before EventGroupIndex groups their events.
    source.load();
    return new EventGroupIndex(source).snapshotGroups();
  }

  @Test
  void logBecomesEventTree(@TempDir File root) throws Exception {
    String log = RUN
      + "{\"s\":50,\"t\":1,\"gradleBuild\":{}}\n"
      + "{\"s\":60,\"t\":1,\"gradleTask\":{\"path\":\":app:compileJava\"}}\n"
      + "{\"e\":90,\"t\":1,\"gradleTask\":{\"skipped\":true,\"skipMessage\":\" UP-TO-DATE \"}}\n"
      + "{\"s\":95,\"t\":1,\"gradleTask\":{\"path\":\":test\"}}\n"
      + "{\"e\":120,\"t\":1,\"gradleTask\":{},\"error\":{\"message\":\"tests failed\",\"exception\":{\"class\":\"java.lang.AssertionError\","
      + "\"message\":\"x\",\"stack\":[{\"class\":\"A\",\"method\":\"m\",\"file\":\"A.java\",\"line\":3}]}}}\n"
      + "{\"e\":130,\"t\":1,\"gradleBuild\":{\"buildFile\":\"build.gradle\",\"rootDir\":\"/r\",\"rootProject\":\"app\"}}\n";
    List<Build> builds = load(root, log);
    assertEquals(1, builds.size());
    Build build = builds.get(0);
    assertEquals("b1", build.getName());

    List<Event> events = new ArrayList<>(build.getItems());
    ProcessDetails run = (ProcessDetails) events.stream().filter(e -> e instanceof ProcessDetails).findFirst().get();
    assertEquals(77, run.getPid());
    assertEquals("/h", run.getEnvironment().get("HOME"));
    assertEquals("17", run.getSystemProperties().get("java.version"));

    GradleBuild gradleBuild = (GradleBuild) events.stream().filter(e -> e instanceof GradleBuild).findFirst().get();
    // times are moved to the run's start time: 1000 + 50 - 40
    assertEquals(1010, gradleBuild.getStartTime());
    // The end record at 130 closes the build opened at 50: 130 - 50 = 80, which the shift leaves
    // unchanged.
    assertEquals(80, gradleBuild.getTotalDuration());
    // The label takes rootProject from the end record, so fields given at the end are merged into
    // the event opened earlier.
    assertEquals("[Build] app", gradleBuild.getLabel());
    // The build was opened after the run header, so it hangs under the run's ProcessDetails.
    assertSame(run, gradleBuild.parent);

    List<Event> tasks = gradleBuild.getChildren2();
    assertEquals(2, tasks.size());
    GradleTask compile = (GradleTask) tasks.get(0);
    assertEquals("compileJava", compile.taskName);
    // The path ":app:compileJava" is split at its last colon into the project ":app" and the task
    // name "compileJava".
    assertEquals(":app", compile.getProject());
    // The skip message is trimmed of its surrounding spaces.
    assertEquals("UP-TO-DATE", compile.skipReason);
    // The end record at 120 names no path, yet it closes ":test", the innermost task still open,
    // and its error is attached to that task.
    GradleTask test = (GradleTask) tasks.get(1);
    assertNotNull(test.myError);
    assertEquals("tests failed", test.myError.message);
    StringBuilder trace = new StringBuilder();
    test.myError.exception.appendTo(trace);
    // appendTo renders the exception the way Java prints a stack trace: the class and message,
    // then each frame on a tab-indented "at" line.
    assertEquals("java.lang.AssertionError: x\n\tat A.m(A.java:3)\n", trace.toString());
    // a failed child marks its parent
    assertTrue(gradleBuild.ignored);
  }

  @Test
  void unfinishedEventIsClosedAtLastTime(@TempDir File root) throws Exception {
    String log = RUN
      + "{\"s\":50,\"t\":1,\"gradleBuild\":{}}\n"
      + "{\"p\":70,\"t\":1,\"\":{}}\n";
    // The p record at 70 carries only an empty key; it advances the clock but opens and closes
    // nothing.
    Build build = load(root, log).get(0);
    Event gradleBuild = build.getItems().stream().filter(e -> e instanceof GradleBuild).findFirst().get();
    assertTrue(gradleBuild.notFinished);
    // The build that never got its end record is closed at the last time seen: 1000 + 70 - 40 =
    // 1030.
    assertEquals(1030, gradleBuild.getEndTime());
  }

  @Test
  void processStartedByBuildJoinsItsOwnLog(@TempDir File root) throws Exception {
    String log = RUN
      + "{\"s\":50,\"t\":1,\"gradleBuild\":{}}\n"
      + "{\"p\":60,\"t\":1,\"processStart\":{\"pid\":88,\"cmd\":[\"java\",\"Worker\"]},\"id\":\"$2\"}\n"
      + "{\"p\":90,\"t\":1,\"processExit\":{\"pid\":88,\"exitCode\":0}}\n"
      + "{\"e\":100,\"t\":1,\"gradleBuild\":{}}\n";
    // the started process logs on its own, naming the start event as its cause
    String child = RUN.replace("\"pid\":77", "\"pid\":88").replace("\"startTime\":1000", "\"startTime\":1025")
      .replace("\"id\":\"$1\"}", "\"id\":\"$1\",\"cause\":\"b1.main$2\"}");
    // The child header has a cause of "b1.main$2", which points at the processStart record with id
    // "$2" in b1.main.log.
    Build build = load(root, log, child).get(0);

    List<Event> events = new ArrayList<>(build.getItems());
    GradleBuild gradleBuild = (GradleBuild) events.stream().filter(e -> e instanceof GradleBuild).findFirst().get();
    // the start record and the child's run are one process, under the build that started it
    assertEquals(1, gradleBuild.getChildren2().size());
    ProcessDetails worker = (ProcessDetails) gradleBuild.getChildren2().get(0);
    assertEquals(88, worker.getPid());
    // The worker's times come from the main log's records, not from the child's startTime of 1025:
    // start 1000 + 60 - 40 = 1020 and exit 1000 + 90 - 40 = 1050.
    assertEquals(1020, worker.getStartTime());
    assertEquals(1050, worker.getEndTime());
    // There are two artifacts, matching the two log files loaded for b1.
    assertEquals(2, build.getArtifacts().size());
  }

  @Test
  void logOfNewerVersionIsSkipped(@TempDir File root) throws Exception {
    // Raising the header's logVersion above what the reader accepts makes it skip the whole log
    // instead of misreading it.
    List<Build> builds = load(root, RUN.replace("20170609", "20990101"));
    // the group stays, with no events from the skipped log
    assertEquals(1, builds.size());
    assertTrue(builds.get(0).getItems().isEmpty());
  }
}
