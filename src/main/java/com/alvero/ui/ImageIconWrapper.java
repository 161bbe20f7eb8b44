package com.alvero.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

// Paints under the icon's lock and without an image observer
final class ImageIconWrapper extends ImageIcon {
  /**
   * ImageIcon waits for the bytes to finish decoding before this constructor returns.
   */
  public ImageIconWrapper(byte[] imageData) {
    super(imageData);
  }

  public ImageIconWrapper(Image image) {
    super(image);
  }

  @Override
  public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
    super.paintIcon(null, g, x, y);
  }
}
