/*
 * Common base for JUnit events; it holds the shared JUnit icon from which the subclasses derive
 * their own icons.
 */
package com.alvero.youmonitor.events;

import com.alvero.ui.Icons;
import com.alvero.youmonitor.Event;

import javax.swing.Icon;

public abstract class JUnitItem extends Event {
  public static final Icon icon;

  static {
    icon = Icons.loadEntry("/youmonitor/junit.png", "JUnit");
  }

  JUnitItem(long time) {
    super(time);
  }
}
