/*
 * Holds what every Maven event shares beyond Event: a type filter, a loaded icon, and a
 * package-private constructor that passes the timestamp up, which means subclasses must be in this
 * package.
 */
package com.alvero.youmonitor.events2;

import com.alvero.ui.Icons;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

import javax.swing.Icon;

/**
 * Base for all Maven events. FILTER matches every subclass, and their icons derive from icon.
 */
public abstract class MavenEvent extends Event
{
  MavenEvent(long timestamp)
  {
    super(timestamp);
  }

  public static final EventFilter FILTER = event -> (event instanceof MavenEvent);

  public static final Icon icon = Icons.loadEntry("/youmonitor/maven.png", "Maven");
}
