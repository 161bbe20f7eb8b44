/*
 * Writes a log holding three Gradle tasks and loads it into a single build. It then checks the
 * metric sources: duration and count summed over the tasks that match a project and task name,
 * zero when nothing matches, and the set of distinct project and task keys.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.EventGroupIndex;
import com.alvero.youmonitor.log.LogSource;
import com.alvero.youmonitor.repository.LocalPackage;
import com.alvero.youmonitor.repository.model.Repository;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Gradle task metrics computed on a build read from a log written by hand.
 */
class TaskMetricTest {
  @Test
  void taskDurationAndCountSumOnlyMatchingTasks(@TempDir File root) throws Exception {
    // The run header has p 0, so log time t maps to 1000 + t. No gradleBuild record wraps the
    // tasks.
    String log = "{\"p\":0,\"t\":1,\"run\":{\"logVersion\":20170609,\"startTime\":1000,"
      + "\"process\":{\"pid\":7,\"cmd\":[\"gradle\"],\"user\":\"u\",\"environment\":{}},"
      + "\"system\":{\"hostName\":\"h\",\"hostId\":\"id\",\"os\":\"\",\"osVersion\":\"\",\"arch\":\"\",\"cpuCount\":1},"
      + "\"java\":{\"agentVersion\":\"1\",\"properties\":{},\"vmArguments\":[],\"classpath\":\"\",\"bootClasspath\":\"\",\"systemClasspath\":\"\"}}}\n"
      + "{\"s\":10,\"t\":1,\"gradleTask\":{\"path\":\":app:test\"}}\n"
      + "{\"e\":130,\"t\":1,\"gradleTask\":{}}\n"
      + "{\"s\":140,\"t\":1,\"gradleTask\":{\"path\":\":app:test\"}}\n"
      + "{\"e\":220,\"t\":1,\"gradleTask\":{}}\n"
      + "{\"s\":230,\"t\":1,\"gradleTask\":{\"path\":\":lib:test\"}}\n"
      + "{\"e\":235,\"t\":1,\"gradleTask\":{}}\n";
    File logs = new File(root, "logs");
    logs.mkdirs();
    // The file name up to its first dot, b7, names the build.
    Files.write(new File(logs, "b7.x.log").toPath(), log.getBytes(StandardCharsets.UTF_8));
    LogSource source = new LocalPackage(root, new Repository("g", "r")).createRoot();
    source.load();
    Build build = new EventGroupIndex(source).snapshotGroups().get(0);

    // The two :app:test tasks last 130 - 10 = 120 and 220 - 140 = 80, which sum to 200; the 5 of
    // :lib:test is not counted.
    assertEquals(200L, new TaskDurationSource(":app", "test").evaluate(build));
    assertEquals(2L, new TaskCountSource(":app", "test").evaluate(build));
    // A name that matches no task gives 0, not an error.
    assertEquals(0L, new TaskDurationSource(":app", "jar").evaluate(build));
    // Set.of compares with equals, so TaskKey needs value equality, and the two :app:test runs
    // collapse into one key.
    assertEquals(Set.of(new TaskKey(":app", "test"), new TaskKey(":lib", "test")), new TaskKeyCollector().evaluate(build));
  }
}
