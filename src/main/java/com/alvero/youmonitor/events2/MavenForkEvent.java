/*
 * Marks a Maven fork in the event tree. Its label, icon and description are fixed, and it carries
 * no data beyond its timestamp.
 */
package com.alvero.youmonitor.events2;

import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;

import javax.swing.Icon;

class MavenForkEvent extends MavenEvent
{
  public MavenForkEvent(long timestamp)
  {
    super(timestamp);
  }

  @Override
  public String getLabel()
  {
    return "Maven fork";
  }

  @Override
  public void writeDetails(RichLabel label /*@NotNull*/, Object profileNode)
  {
    label.addIcon(forkIcon);
    label.addSpace(Spacing.small);
    label.append("Maven fork");
  }

  @Override
  public String describe()
  {
    return "Maven fork";
  }

  /**
   * Created once when the class loads, from the inherited icon field and the "Maven fork" key.
   */
  private static final Icon forkIcon = Icons.cachedEntry(icon, "Maven fork");
}
