/*
 * Calls the Gradle probes in the order of a build: the launcher run is entered, one task is
 * executed, and then the run exits with a result whose failure is set. After ending the session,
 * it reads the repository back through LocalPackage and EventGroupIndex. It checks for one build
 * group whose GradleBuild names the root project, is finished, carries the failure message and has
 * one task without error.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.gradle.GradleTask;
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
 * A Gradle-like build driven by hand through the Gradle probes, as the agent calls them: the root
 * build around one task, failing. The monitor reads the log back as a failed build with its task.
 */
class GradleProbesLogTest {
  /**
   * Project, Gradle, Launcher, BuildResult and Task give the probes the getters they are handed,
   * with fixed values: root project app, a failure on the build, and a task :app:test that was
   * neither skipped nor failed.
   */
  public static final class Project {
    public String getName() {
      return "app";
    }

    public File getRootDir() {
      return new File("/work/app");
    }

    public File getBuildFile() {
      return new File("/work/app/build.gradle");
    }
  }

  public static final class Gradle {
    public Project getRootProject() {
      return new Project();
    }
  }

  public static final class Launcher {
    public Gradle getGradle() {
      return new Gradle();
    }
  }

  public static final class BuildResult {
    public Throwable getFailure() {
      return new IllegalStateException("Execution failed for task ':app:test'");
    }
  }

  public static final class Task {
    public String getPath() {
      return ":app:test";
    }

    public Throwable getFailure() {
      return null;
    }

    public Boolean getSkipped() {
      return Boolean.FALSE;
    }
  }

  @Test
  void buildEventCarriesRootProjectAndFailure(@TempDir File repository) throws Exception {
    // Set before the session starts, so its log is written into the temporary repository.
    CallbackProxy.getInstance().setEnv(EventWriterBase.ENV_KEY_REPOSITORY, repository.getPath());
    EventWriter.ensureSessionStarted();

    Gradle$GradleLauncher_run_Probe.onEnter();
    Gradle$Executor_execute_Probe.onEnter(new Task());
    Gradle$Executor_execute_Probe.onExit(new Task());
    Gradle$GradleLauncher_run_Probe.onExit(new Launcher(), new BuildResult(), null);
    EventWriter.endSession();

    LogSource source = new LocalPackage(repository, new Repository("guid-1", "repo")).createRoot();
    source.load();
    List<com.alvero.youmonitor.log.Build> builds = new EventGroupIndex(source).snapshotGroups();
    assertEquals(1, builds.size());
    GradleBuild build = (GradleBuild) builds.get(0).getItems().stream()
      .filter(e -> e instanceof GradleBuild).findFirst().get();
    // The label comes from the root project's name, app.
    assertEquals("[Build] app", build.getLabel());
    assertFalse(build.notFinished);
    assertEquals("Execution failed for task ':app:test'", build.myError.message);
    List<Event> tasks = build.getChildren2();
    assertEquals(1, tasks.size());
    // Only the last segment of the path :app:test is kept as the task name.
    assertEquals("test", ((GradleTask) tasks.get(0)).taskName);
    assertNull(tasks.get(0).myError);
  }
}
