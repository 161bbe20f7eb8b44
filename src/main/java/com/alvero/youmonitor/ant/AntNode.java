/*
 * Common base of the Ant build, target and task events. They share one icon, the IS_ANT_NODE
 * filter accepts any of them, and their details are drawn as the icon, a small gap, then the
 * subclass's label.
 */
package com.alvero.youmonitor.ant;

import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

import javax.swing.Icon;

/**
 * An Ant build, target or task read from the events that the Ant probes write.
 */
public abstract class AntNode extends Event {
  public static final Icon icon = Icons.loadEntry("/youmonitor/ant.png", "Ant");

  public static final EventFilter IS_ANT_NODE = event -> event instanceof AntNode;

  AntNode(long timestamp) {
    super(timestamp);
  }

  @Override
  protected void writeDetails(RichLabel r, Object details) {
    r.addIcon(icon);
    r.addSpacing(Spacing.small);
    r.appendText(getLabel());
  }
}
