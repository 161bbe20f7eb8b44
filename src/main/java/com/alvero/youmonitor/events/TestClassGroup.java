/*
 * Aggregates the JUnit tests of one class into a single tree node. Each added test is recorded as
 * a sample with its own start time and duration. The node is labelled by the class name, and its
 * two trends chart duration and count metrics keyed by that same name.
 */
package com.alvero.youmonitor.events;

import com.alvero.youmonitor.dashboard.AggregateStats;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseCountMetric;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseData;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseDurationData;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseDurationMetric;

import java.util.ArrayList;
import java.util.List;

class TestClassGroup extends AggregateStats<JUnitTest>
{
  public TestClassGroup(String className /*@NotNull*/)
  {
    this.className = className;
  }

  public void addTest(JUnitTest test /*@NotNull*/)
  {
    recordSample(test, test.getStartTime(), test.getDuration());
  }

  @Override
  public String getLabel()
  {
    return className;
  }

  @Override
  public final List<? extends Trend> getTrends()
  {
    List<Trend> list = new ArrayList<>(2);

    // Both metrics are keyed by the class name alone, not by any individual test.
    list.add(new JUnitTestCaseDurationMetric(new JUnitTestCaseDurationData(className)));
    list.add(new JUnitTestCaseCountMetric(new JUnitTestCaseData(className)));

    return list;
  }

  /**
   * Fixed at construction, and used both as the label and as the metric key.
   */
  public final String className;
}
