/*
 * Represents one Maven plugin goal execution in the event tree, holding its plugin id, goal, phase
 * and execution id. It renders a plain label, a report and a styled row. The end of the styled row
 * depends on context: under a phase group it names the enclosing project, found by walking up the
 * parents, and otherwise it shows the phase. Trends are keyed by goal.
 */
package com.alvero.youmonitor.events2;

import com.alvero.ui.Icons;
import com.alvero.ui.StyledColor;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.util.ReportBuilder;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics.build.MavenGoalCountMetric;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationMetric;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public final class MavenMojoEvent extends MavenEvent
{
  public MavenMojoEvent(long timestamp,
                        String pluginId /*@NotNull*/,
                        String goal /*@NotNull*/,
                        String phase /*@NotNull*/,
                        String executionId /*@NotNull*/)
  {
    super(timestamp);

    this.pluginId = pluginId;
    this.goal = goal;
    this.phase = phase;
    this.executionId = executionId;
  }

  @Override
  public String getLabel()
  {
    // For goal compile, execution default-compile, plugin p and phase compile, this gives "compile
    // (default-compile) p [compile]".
    return goal + " (" + executionId + ") " + pluginId + (phase.isEmpty() ? NO_PHASE : " [" + phase + "]");
  }

  @Override
  public List<? extends Trend> getTrends()
  {
    List<Trend> list = new ArrayList<>(2);

    // Both trends are keyed by goal only, not by plugin id or execution id.
    list.add(new MavenGoalDurationMetric(new MavenGoalDurationInfo(goal)));
    list.add(new MavenGoalCountMetric(new MavenGoalInfo(goal)));

    return list;
  }

  @Override
  public void fillReport(ReportBuilder builder /*@NotNull*/)
  {
    builder.add("Goal (full)", goal);
    builder.add("Execution ID", executionId);
    builder.add("Plugin ID", pluginId);
    // An empty phase is reported as the NO_PHASE placeholder.
    builder.add("Phase", phase.isEmpty() ? NO_PHASE : phase);
  }

  public MavenProjectEvent findProject()
  {
    // The search starts at the parent, so the mojo itself is skipped. It returns the nearest
    // MavenProjectEvent ancestor, or null if there is none.
    Event current = this.parent;

    while (current != null)
    {
      if (current instanceof MavenProjectEvent)
      {
        return (MavenProjectEvent) current;
      }

      current = current.parent;
    }

    return null;
  }

  @Override
  public void writeDetails(RichLabel label /*@NotNull*/, Object profileNode)
  {
    label.addIcon(mojoIcon);
    label.addSpace(Spacing.small);
    label.append(goal);
    label.addSpace(Spacing.small);
    label.append("(" + executionId + ")");
    label.addSpace(Spacing.small);
    label.addText(pluginId, StyledColor.SECONDARY);
    label.addSpace(Spacing.small);

    // When profileNode is a GroupEvent, the project name replaces the phase text.
    if (profileNode instanceof GroupEvent)
    {
      MavenProjectEvent projectEvent = findProject();

      // With no project ancestor, nothing more is appended.
      if (projectEvent != null)
      {
        label.append(" \u2190 \"" + projectEvent.name + "\"");
      }
    }
    else
    {
      label.addText(phase.isEmpty() ? NO_PHASE : " [" + phase + "]", StyledColor.SECONDARY);
    }
  }

  @Override
  public String describe()
  {
    return "Maven plugin";
  }

  /**
   * Shown for mojos with an empty phase; PhaseGroupSource also passes it as the default grouping
   * key.
   */
  public static final String NO_PHASE = "<No phase>";

  /**
   * goal and phase are public because GroupEvent and PhaseGroupSource read phase.
   */
  public final String goal;
  public final String phase;
  private final String pluginId;
  private final String executionId;

  private static final Icon mojoIcon = Icons.cachedEntry(icon, "Maven plugin");
}
