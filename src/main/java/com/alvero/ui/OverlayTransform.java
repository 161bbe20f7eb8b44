/*
 * Builds a new icon by painting a base icon over the theme background and then painting one fixed
 * overlay icon at a set offset on top of it.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LafTheme;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class OverlayTransform implements IconTransform {

  private final Icon overlayIcon;
  private final int offsetX;
  private final int offsetY;

  public OverlayTransform(Icon overlayIcon, int offsetX, int offsetY) {
    if (overlayIcon == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.overlayIcon = overlayIcon;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  @Override
  public Icon transform(Icon icon) {
    if (icon == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final int width = icon.getIconWidth();
    final int height = icon.getIconHeight();
    // The result keeps the base icon's size, so overlay pixels past its edges are clipped; a 16x16
    // base with an 8x8 overlay at offset 8,8 gets the overlay in its bottom-right quarter.
    BufferedImage resultImage = SwingUtil.createImage(width, height);
    Graphics2D g = resultImage.createGraphics();
    try {
      g.setColor(LafTheme.BACKGROUND);
      g.fillRect(0, 0, width, height);
      icon.paintIcon(null, g, 0, 0);
      overlayIcon.paintIcon(null, g, offsetX, offsetY);
    } finally {
      g.dispose();
    }
    ImageIconWrapper wrapper = new ImageIconWrapper(resultImage);
    if (wrapper == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return wrapper;
  }
}
