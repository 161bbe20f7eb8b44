/*
 * Represents one Maven project build in the event tree, keeping its name, path, and group,
 * artifact and version ids. The three ids are joined once into a coordinates string, which both
 * the plain label and the styled row use. The name is passed through StringUtils.sanitize for
 * display, but the report shows it unchanged. Trends are keyed by project name, and MavenMojoEvent
 * finds its project by walking up the parents to this type.
 */
package com.alvero.youmonitor.events2;

import com.alvero.ui.Icons;
import com.alvero.ui.StyledColor;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.util.ReportBuilder;
import com.alvero.util.StringUtils;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics.build.MavenProjectCountMetric;
import com.alvero.youmonitor.metrics.build.MavenProjectDurationMetric;
import com.alvero.youmonitor.metrics.build.MavenProjectDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public final class MavenProjectEvent extends MavenEvent
{
  public MavenProjectEvent(long timestamp,
                           String name /*@NotNull*/,
                           String path /*@NotNull*/,
                           String groupId /*@NotNull*/,
                           String artifactId /*@NotNull*/,
                           String version /*@NotNull*/)
  {
    super(timestamp);

    this.name = name;
    this.path = path;
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    // Computed once; for group g, artifact a and version 1 it is "g:a:1".
    this.coordinates = this.groupId + ":" + this.artifactId + ":" + this.version;
  }

  @Override
  public String getLabel()
  {
    // Gives "[Project] name g:a:1 path", the same order writeDetails uses.
    return "[Project] " + StringUtils.sanitize(name) + " " + coordinates + " " + path;
  }

  @Override
  public final List<? extends Trend> getTrends()
  {
    List<Trend> list = new ArrayList<>(2);

    // Both trends are keyed by name alone, so projects with the same name but different
    // coordinates use the same key.
    list.add(new MavenProjectDurationMetric(new MavenProjectDurationInfo(name)));
    list.add(new MavenProjectCountMetric(new MavenProjectInfo(name)));

    return list;
  }

  @Override
  public void fillReport(ReportBuilder builder /*@NotNull*/)
  {
    builder.add("Project name", name);
    builder.add("Path", path);
    builder.add("Group ID", groupId);
    builder.add("Artifact ID", artifactId);
    builder.add("Version", version);
  }

  @Override
  public void writeDetails(RichLabel label /*@NotNull*/, Object profileNode /*@Nullable*/)
  {
    label.addIcon(projectIcon);
    label.addSpace(Spacing.small);
    label.addText("[Project]", StyledColor.HEADER);
    label.addSpace(Spacing.small);
    label.append(StringUtils.sanitize(name));
    label.addSpace(Spacing.small);
    label.addText(coordinates, StyledColor.SECONDARY);
    label.addSpace(Spacing.small);
    label.append(path);
  }

  @Override
  public String describe()
  {
    return "Maven project";
  }

  /**
   * Public so that MavenMojoEvent can show it next to mojos under a phase group.
   */
  public final String name;
  private final String path;
  private final String coordinates;
  private final String groupId;
  private final String artifactId;
  private final String version;

  private static final Icon projectIcon = Icons.cachedEntry(icon, "Maven project");
}
