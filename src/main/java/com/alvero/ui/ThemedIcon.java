/*
 * Holds a light and a dark icon and, on every paint, asks LookAndFeel2 which theme is active and
 * paints that one; its own image, and so its reported size, come from the image passed to the
 * constructor.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LookAndFeel2;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

final class ThemedIcon extends ImageIcon {
  final ImageIcon lightIcon;
  final ImageIcon darkIcon;

  ThemedIcon(Image img, ImageIcon lightIcon, ImageIcon darkIcon) {
    super(img);
    this.lightIcon = lightIcon;
    this.darkIcon = darkIcon;
  }

  @Override
  public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
    if (LookAndFeel2.isDarkTheme()) {
      darkIcon.paintIcon(null, g, x, y);
    } else {
      lightIcon.paintIcon(null, g, x, y);
    }
  }
}
