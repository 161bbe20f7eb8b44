/*
 * Wraps an icon together with a non-null name, passing painting and size straight to the wrapped
 * icon so it draws exactly like it. The name is only stored and handed back by getName; nothing
 * here uses it for drawing or equality.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class NamedIcon implements Icon {

  private final Icon baseIcon;
  private final String name;

  public NamedIcon(Icon baseIcon, String name) {
    if (baseIcon == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.baseIcon = baseIcon;
    this.name = name;
  }

  public String getName() {
    String str = name;
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    baseIcon.paintIcon(c, g, x, y);
  }

  @Override
  public int getIconWidth() {
    return baseIcon.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return baseIcon.getIconHeight();
  }
}
