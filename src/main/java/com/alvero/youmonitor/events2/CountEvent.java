package com.alvero.youmonitor.events2;

import com.alvero.ui.Icons;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

import javax.swing.Icon;

/**
 * Base for all Maven events. FILTER matches every subclass, and their icons derive from icon.
 */
public abstract class CountEvent extends Event
{
  CountEvent(long timestamp)
  {
    super(timestamp);
  }

  public static final EventFilter FILTER = event -> (event instanceof CountEvent);

  public static final Icon icon = Icons.loadEntry("/youmonitor/maven.png", "Maven");
}
