/*
 * Stores a Maven run's goals string and one resolved location, then shows them three ways: a
 * one-line label, two report entries, and a styled detail row with its own icon.
 */
package com.alvero.youmonitor.events2;

import com.alvero.ui.Icons;
import com.alvero.ui.StyledColor;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.util.ReportBuilder;
import com.alvero.util.StringUtils;

import javax.swing.Icon;

/**
 * The Maven session event, created from a mavenSession element.
 */
public class MavenSessionEvent extends MavenEvent
{
  public MavenSessionEvent(long timestamp, String goals /*@NotNull*/, String dir /*@NotNull*/, String path /*@NotNull*/)
  {
    super(timestamp);

    this.goals = goals;
    // Uses path if set, else dir, else "<no path>". For example, no path and dir "/w" give "/w".
    this.path = StringUtils.orDefault(path, StringUtils.orDefault(dir, "<no path>"));
  }

  @Override
  public String getLabel()
  {
    // For goals "clean install" and path "/w" this returns "[Session] goals=[clean install] /w".
    return "[Session] goals=[" + goals + "] " + path;
  }

  @Override
  public void fillReport(ReportBuilder builder /*@NotNull*/)
  {
    builder.add("Path", path);
    builder.add("Goals", goals);
  }

  @Override
  public void writeDetails(RichLabel label /*@NotNull*/, Object profileNode /*@Nullable*/)
  {
    // The row follows the same order as getLabel: icon, header text in the header style, goals,
    // then path, with small gaps between them. profileNode is not used.
    label.addIcon(sessionIcon);
    label.addSpace(Spacing.small);
    label.addText("[Session]", StyledColor.HEADER);
    label.addSpace(Spacing.small);
    label.append("goals=[" + goals + "]");
    label.addSpace(Spacing.small);
    label.append(path);
  }

  @Override
  public String describe()
  {
    return "Maven session";
  }

  private final String goals;
  private final String path;

  /**
   * Held in a static field, so it is made once when the class loads and every session row shares
   * it.
   */
  private static final Icon sessionIcon = Icons.cachedEntry(icon, "Maven session");
}
