/*
 * Aggregates Maven mojo events that share one build phase into a single node. Each added mojo is
 * recorded with its start time and a duration. That duration is set to zero when an enclosing mojo
 * already belongs to the same phase. The node is labelled by its phase and charts duration and
 * count trends for that phase.
 */
package com.alvero.youmonitor.events2;

import com.alvero.util.Asserts;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.dashboard.AggregateStats;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics.build.MavenPhaseCountMetric;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationMetric;
import com.alvero.youmonitor.metrics.build.MavenPhaseInfo;

import java.util.ArrayList;
import java.util.List;

public final class GroupEvent extends AggregateStats<Event>
{
  public GroupEvent(String phase /*@NotNull*/)
  {
    this.phase = phase;
  }

  public void addMojo(MavenMojoEvent mojoEvent /*@NotNull*/)
  {
    Event parent = mojoEvent.parent;

    if (parent == null)
    {
      // A mojo with no parent triggers an assertion failure.
      Asserts.fail();
    }

    long duration = mojoEvent.getDuration();

    // a mojo nested in another mojo of the same phase is already counted in the outer one's duration
    for (Event current = parent; current != null; current = current.parent)
    {
      // For example, a test-phase mojo nested inside another test-phase mojo is recorded with 0. A
      // test-phase mojo nested inside a compile-phase mojo keeps its own duration.
      if (current instanceof MavenMojoEvent && ((MavenMojoEvent) current).phase.equals(phase))
      {
        duration = 0;
        break;
      }
    }

    // The mojo is still recorded when its duration has been zeroed; only its time contribution is
    // dropped.
    recordSample(mojoEvent, mojoEvent.getStartTime(), duration);
  }

  @Override
  public String getLabel()
  {
    return phase;
  }

  @Override
  public final List<? extends Trend> getTrends()
  {
    List<Trend> list = new ArrayList<>(2);

    list.add(new MavenPhaseDurationMetric(new MavenPhaseDurationInfo(phase)));
    list.add(new MavenPhaseCountMetric(new MavenPhaseInfo(phase)));

    return list;
  }

  public final String phase;
}
