/*
 * Marks a project built inside a Maven fork. Its label, icon and description are fixed text, and
 * it stores nothing beyond its timestamp.
 */
package com.alvero.youmonitor.events2;

import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;

import javax.swing.Icon;

class MavenForkedProjectEvent extends MavenEvent
{
  public MavenForkedProjectEvent(long timestamp)
  {
    super(timestamp);
  }

  @Override
  public String getLabel()
  {
    return "Maven forked project";
  }

  @Override
  public void writeDetails(RichLabel label /*@NotNull*/, Object profileNode)
  {
    label.addIcon(forkedIcon);
    label.addSpace(Spacing.small);
    label.append("Maven forked project");
  }

  @Override
  public String describe()
  {
    return "Maven forked project";
  }

  /**
   * Created once when the class loads, from the inherited icon field and the "Maven forked
   * project" key.
   */
  private static final Icon forkedIcon = Icons.cachedEntry(icon, "Maven forked project");
}
