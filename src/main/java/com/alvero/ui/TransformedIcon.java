/*
 * Presents an icon that is a base icon run through a chain of IconTransforms, applied lazily on
 * first use. The finished icon is cached separately for the dark and light themes, and every paint
 * and size query goes through resolveIcon, which picks the cache for the current theme. Three
 * ready transforms are offered: a horizontal mirror, a vertical mirror, and a quarter-turn.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.laf.LafTheme;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class TransformedIcon implements Icon {
  final Icon baseIcon;
  private final IconTransform[] transforms;
  /**
   * Each is filled by the first resolve under its theme and then reused.
   */
  Icon cachedDarkIcon;
  Icon cachedLightIcon;

  public TransformedIcon(Icon baseIcon, IconTransform... transforms) {
    if (baseIcon == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (transforms == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.baseIcon = baseIcon;
    this.transforms = transforms;
  }

  /**
   * Copies the icon into an image over the theme background, so transparent pixels become that
   * color in every transformed result.
   */
  private static BufferedImage renderToImage(Icon icon) {
    if (icon == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int width = icon.getIconWidth();
    int height = icon.getIconHeight();
    BufferedImage image = SwingUtil.createImage(width, height);
    Graphics2D g = image.createGraphics();
    try {
      g.setColor(LafTheme.BACKGROUND);
      g.fillRect(0, 0, width, height);
      icon.paintIcon(null, g, 0, 0);
    } finally {
      g.dispose();
    }
    if (image == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return image;
  }

  public static final IconTransform flipHorizontal = baseIcon -> {
    final int width = baseIcon.getIconWidth();
    final int height = baseIcon.getIconHeight();
    BufferedImage bufferedImage = renderToImage(baseIcon);
    BufferedImage resultImage = SwingUtil.createImage(width, height);
    Graphics2D g = resultImage.createGraphics();
    try {
      // Mirrors column by column: in a 16-wide icon, column 0 moves to 15 and column 15 to 0.
      for (int i = 0; i < width; i++) {
        for (int j = 0; j < height; j++) {
          resultImage.setRGB(width - i - 1, j, bufferedImage.getRGB(i, j));
        }
      }
    } finally {
      g.dispose();
    }
    return new ImageIconWrapper(resultImage);
  };

  public static final IconTransform flipVertical = baseIcon -> {
    final int width = baseIcon.getIconWidth();
    final int height = baseIcon.getIconHeight();
    BufferedImage bufferedImage = renderToImage(baseIcon);
    BufferedImage resultImage = SwingUtil.createImage(width, height);
    Graphics2D g = resultImage.createGraphics();
    try {
      for (int i = 0; i < width; i++) {
        for (int j = 0; j < height; j++) {
          // Row j lands at height - j - 1, so the top row becomes the bottom.
          resultImage.setRGB(i, height - j - 1, bufferedImage.getRGB(i, j));
        }
      }
    } finally {
      g.dispose();
    }
    return new ImageIconWrapper(resultImage);
  };

  public static final IconTransform transpose = baseIcon -> {
    final int width = baseIcon.getIconWidth();
    final int height = baseIcon.getIconHeight();
    // Only a 0x0 icon is passed through unchanged.
    if (width == 0 && height == 0) {
      return baseIcon;
    }

    BufferedImage bufferedImage = renderToImage(baseIcon);
    // the transposed image has width and height swapped
    BufferedImage resultImage = SwingUtil.createImage(height, width);
    Graphics2D g = resultImage.createGraphics();
    try {
      for (int i = 0; i < width; i++) {
        for (int j = 0; j < height; j++) {
          // Pixel (i, j) goes to (j, i); the horizontal flip after it sends that to (height - 1 -
          // j, i), a quarter turn clockwise, so a 16x8 icon comes back 8x16.
          resultImage.setRGB(j, i, bufferedImage.getRGB(i, j));
        }
      }
    } finally {
      g.dispose();
    }

    Icon transformed = new ImageIconWrapper(resultImage);
    return flipHorizontal.transform(transformed);
  };

  private Icon resolveIcon() {
    if (LookAndFeel2.isDarkTheme()) {
      if (cachedDarkIcon == null) {
        // Transforms run once per theme; later size and paint calls reuse the result.
        cachedDarkIcon = applyTransforms();
      }
      Icon icon = cachedDarkIcon;
      if (icon != null) {
        return icon;
      }
    } else {
      if (cachedLightIcon == null) {
        cachedLightIcon = applyTransforms();
      }
      Icon icon = cachedLightIcon;
      if (icon != null) {
        return icon;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  private Icon applyTransforms() {
    Icon currentBase = baseIcon;
    // Each transform receives the previous output; an empty array leaves the base icon itself as
    // the result.
    for (IconTransform transform : transforms) {
      currentBase = transform.transform(currentBase);
    }
    Icon icon = currentBase;
    if (icon == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return icon;
  }

  @Override
  public void paintIcon(Component component, Graphics graphics, int x, int y) {
    resolveIcon().paintIcon(component, graphics, x, y);
  }

  @Override
  public int getIconWidth() {
    return resolveIcon().getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return resolveIcon().getIconHeight();
  }
}
