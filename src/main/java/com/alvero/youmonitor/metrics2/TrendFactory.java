/*
 * Rebuilds a Trend from a stored TrendConfig by testing the config's runtime type against a fixed
 * chain of instanceof checks and constructing the matching chart or metric. Most branches pass the
 * cast config into the new object. A few build from the LogSourceModel held since construction, or
 * take no argument at all. TrendManager.loadTrends calls create once for each stored config, so
 * every config type that a saved trend can carry needs a branch here, or loading fails with
 * UnexpectedValueException.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.util.UnexpectedValueException;
import com.alvero.youmonitor.log.LogSourceModel;
import com.alvero.youmonitor.metrics.build.AntTargetCountMetric;
import com.alvero.youmonitor.metrics.build.AntTargetData;
import com.alvero.youmonitor.metrics.build.AntTargetDurationMetric;
import com.alvero.youmonitor.metrics.build.AntTargetInfo;
import com.alvero.youmonitor.metrics.build.AntTaskCountChart;
import com.alvero.youmonitor.metrics.build.AntTaskCountInfo;
import com.alvero.youmonitor.metrics.build.AntTaskDurationChart;
import com.alvero.youmonitor.metrics.build.AntTaskDurationInfo;
import com.alvero.youmonitor.metrics.build.AverageCpuModel;
import com.alvero.youmonitor.metrics.build.BuildAverageCpuChart;
import com.alvero.youmonitor.metrics.build.BuildDurationChart;
import com.alvero.youmonitor.metrics.build.BuildDurationModel;
import com.alvero.youmonitor.metrics.build.BuildMaxMemoryChart;
import com.alvero.youmonitor.metrics.build.EmptyMetricData;
import com.alvero.youmonitor.metrics.build.FailedTestCountChart;
import com.alvero.youmonitor.metrics.build.GradleBuildCountMetric;
import com.alvero.youmonitor.metrics.build.GradleBuildData;
import com.alvero.youmonitor.metrics.build.GradleBuildDurationData;
import com.alvero.youmonitor.metrics.build.GradleBuildDurationMetric;
import com.alvero.youmonitor.metrics.build.GradleTaskCountMetric;
import com.alvero.youmonitor.metrics.build.GradleTaskData;
import com.alvero.youmonitor.metrics.build.GradleTaskDurationMetric;
import com.alvero.youmonitor.metrics.build.TaskKey;
import com.alvero.youmonitor.metrics.build.JUnitTestCountMetric;
import com.alvero.youmonitor.metrics.build.JUnitTestKey;
import com.alvero.youmonitor.metrics.build.JUnitTestDurationMetric;
import com.alvero.youmonitor.metrics.build.JUnitTestRecord;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseCountMetric;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseData;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseDurationMetric;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseDurationData;
import com.alvero.youmonitor.metrics.build.SuiteTestCountMetric;
import com.alvero.youmonitor.metrics.build.SuiteClassInfo;
import com.alvero.youmonitor.metrics.build.SuiteDurationMetric;
import com.alvero.youmonitor.metrics.build.SuiteDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalCountMetric;
import com.alvero.youmonitor.metrics.build.MavenGoalInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationMetric;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseCountMetric;
import com.alvero.youmonitor.metrics.build.MavenPhaseInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationMetric;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectCountMetric;
import com.alvero.youmonitor.metrics.build.MavenProjectInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectDurationMetric;
import com.alvero.youmonitor.metrics.build.MavenProjectDurationInfo;
import com.alvero.youmonitor.metrics.build.TotalTestCountMetric;
import com.alvero.youmonitor.metrics.build.TotalTestCountInfo;
import com.alvero.youmonitor.metrics.build.TotalTestDurationMetric;
import com.alvero.youmonitor.metrics.build.TotalTestDurationInfo;
import com.alvero.youmonitor.metrics.build.MaxMemoryModel;
import org.jetbrains.annotations.NotNull;

public final class TrendFactory {
  /**
   * Only the BuildAverageCpuChart and BuildMaxMemoryChart branches use this; every other product
   * is built without it.
   */
  private final LogSourceModel context;

  /**
   * Rejects null up front, rather than when a branch first needs the model.
   */
  public TrendFactory(LogSourceModel context) {
    if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.context = context;
  }

  /**
   * Tests run from top to bottom and the first match wins. If one listed config type extends
   * another, the earlier test decides what is built, so a new subtype must be tested before any of
   * its supertypes. Each call returns a newly constructed object, never a cached one.
   */
  @NotNull
  public final Trend create(@NotNull TrendConfig config) {
    if (config == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Ant targets: AntTargetData yields the count metric and AntTargetInfo the duration metric,
    // each receiving the same object cast to its own type.
    if (config instanceof AntTargetData) {
      var antTargetCountMetric = new AntTargetCountMetric((AntTargetData)config);
      return antTargetCountMetric;
    }
    if (config instanceof AntTargetInfo) {
      var antTargetDurationMetric = new AntTargetDurationMetric((AntTargetInfo)config);
      return antTargetDurationMetric;
    }
    // Ant task configs map to chart classes rather than metric classes, again passing in the cast
    // config.
    if (config instanceof AntTaskCountInfo) {
      var antTaskCountChart = new AntTaskCountChart((AntTaskCountInfo)config);
      return antTaskCountChart;
    }
    if (config instanceof AntTaskDurationInfo) {
      var antTaskDurationChart = new AntTaskDurationChart((AntTaskDurationInfo)config);
      return antTaskDurationChart;
    }
    // These three build-level configs are not passed on. The average CPU and max memory charts get
    // the factory's context, while BuildDurationChart takes no argument, so any state held in such
    // a config is dropped.
    if (config instanceof AverageCpuModel) {
      var buildAverageCpuChart = new BuildAverageCpuChart(this.context);
      return buildAverageCpuChart;
    }
    if (config instanceof BuildDurationModel) {
      var buildDurationChart = new BuildDurationChart();
      return buildDurationChart;
    }
    if (config instanceof MaxMemoryModel) {
      var buildMaxMemoryChart = new BuildMaxMemoryChart(this.context);
      return buildMaxMemoryChart;
    }
    // An EmptyMetricData config produces a FailedTestCountChart built with no argument.
    if (config instanceof EmptyMetricData) {
      var failedTestCountChart = new FailedTestCountChart();
      return failedTestCountChart;
    }
    // Gradle builds: GradleBuildData gives the count metric, and GradleBuildDurationData gives the
    // duration metric.
    if (config instanceof GradleBuildData) {
      var gradleBuildCountMetric = new GradleBuildCountMetric((GradleBuildData)config);
      return gradleBuildCountMetric;
    }
    if (config instanceof GradleBuildDurationData) {
      var gradleBuildDurationMetric = new GradleBuildDurationMetric((GradleBuildDurationData)config);
      return gradleBuildDurationMetric;
    }
    // Gradle tasks: GradleTaskData gives the count metric, and a TaskKey config gives the duration
    // metric.
    if (config instanceof GradleTaskData) {
      var gradleTaskCountMetric = new GradleTaskCountMetric((GradleTaskData)config);
      return gradleTaskCountMetric;
    }
    if (config instanceof TaskKey) {
      var gradleTaskDurationMetric = new GradleTaskDurationMetric((TaskKey)config);
      return gradleTaskDurationMetric;
    }
    // JUnit tests and test cases follow the same count-then-duration pairing, and each branch
    // forwards the cast config.
    if (config instanceof JUnitTestKey) {
      var jUnitTestCountMetric = new JUnitTestCountMetric((JUnitTestKey)config);
      return jUnitTestCountMetric;
    }
    if (config instanceof JUnitTestRecord) {
      var jUnitTestDurationMetric = new JUnitTestDurationMetric((JUnitTestRecord)config);
      return jUnitTestDurationMetric;
    }
    if (config instanceof JUnitTestCaseData) {
      var jUnitTestCaseCountMetric = new JUnitTestCaseCountMetric((JUnitTestCaseData)config);
      return jUnitTestCaseCountMetric;
    }
    if (config instanceof JUnitTestCaseDurationData) {
      var jUnitTestCaseDurationMetric = new JUnitTestCaseDurationMetric((JUnitTestCaseDurationData)config);
      return jUnitTestCaseDurationMetric;
    }
    // Suites: SuiteClassInfo builds the test count metric, and SuiteDurationInfo builds the
    // duration metric.
    if (config instanceof SuiteClassInfo) {
      var suiteTestCountMetric = new SuiteTestCountMetric((SuiteClassInfo)config);
      return suiteTestCountMetric;
    }
    if (config instanceof SuiteDurationInfo) {
      var suiteDurationMetric = new SuiteDurationMetric((SuiteDurationInfo)config);
      return suiteDurationMetric;
    }
    // Maven goals, phases and projects each pair an Info type for the count metric with a
    // DurationInfo type for the duration metric.
    if (config instanceof MavenGoalInfo) {
      var mavenGoalCountMetric = new MavenGoalCountMetric((MavenGoalInfo)config);
      return mavenGoalCountMetric;
    }
    if (config instanceof MavenGoalDurationInfo) {
      var mavenGoalDurationMetric = new MavenGoalDurationMetric((MavenGoalDurationInfo)config);
      return mavenGoalDurationMetric;
    }
    if (config instanceof MavenPhaseInfo) {
      var mavenPhaseCountMetric = new MavenPhaseCountMetric((MavenPhaseInfo)config);
      return mavenPhaseCountMetric;
    }
    if (config instanceof MavenPhaseDurationInfo) {
      var mavenPhaseDurationMetric = new MavenPhaseDurationMetric((MavenPhaseDurationInfo)config);
      return mavenPhaseDurationMetric;
    }
    if (config instanceof MavenProjectInfo) {
      var mavenProjectCountMetric = new MavenProjectCountMetric((MavenProjectInfo)config);
      return mavenProjectCountMetric;
    }
    if (config instanceof MavenProjectDurationInfo) {
      var mavenProjectDurationMetric = new MavenProjectDurationMetric((MavenProjectDurationInfo)config);
      return mavenProjectDurationMetric;
    }
    // The total test metrics take no argument, so the info object only selects which type is
    // built.
    if (config instanceof TotalTestCountInfo) {
      var totalTestCountMetric = new TotalTestCountMetric();
      return totalTestCountMetric;
    }
    if (config instanceof TotalTestDurationInfo) {
      var totalTestDurationMetric = new TotalTestDurationMetric();
      return totalTestDurationMetric;
    }
    // Reached for any config type not listed above; the exception is given the config itself.
    throw new UnexpectedValueException(config);
  }
}
