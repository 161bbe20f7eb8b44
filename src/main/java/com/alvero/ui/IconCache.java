/*
 * Loads icons from resources by name, caching each result for reuse, and makes grayed copies of
 * icons for a disabled look. loadIcon also looks for a same-size @dark variant and, when one
 * exists, caches a ThemedIcon holding both. Both public methods are static and synchronized on the
 * class, so the two maps are only read and written under that lock, and no entry is ever removed.
 */
package com.alvero.ui;

import com.alvero.setup.ResourceLoader;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.FileUtils2;
import com.alvero.util.UnexpectedValueException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconCache {
  /**
   * Values are plain icons, ThemedIcons, or empty placeholders for missing resources.
   */
  private static final HashMap<String, ImageIcon> iconCache = new HashMap<String, ImageIcon>();
  /**
   * Keyed by the source Icon object, so a hit depends on that object's equals and hashCode.
   */
  private static final HashMap<Icon, ImageIcon> disabledIconCache = new HashMap<Icon, ImageIcon>();

  private IconCache() {
  }

  public static synchronized ImageIcon loadIcon(String iconName) {
    if (iconName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ImageIcon icon = iconCache.get(iconName);
    if (icon != null) {
      return icon;
    }
    try (InputStream stream = ResourceLoader.openResource(iconName)) {
      if (stream == null) {
        // When the yjp.agent.path system property is nonempty, a missing resource yields a cached
        // empty ImageIcon instead of an exception.
        if (!System.getProperty("yjp.agent.path", "").isEmpty()) {
          icon = new ImageIcon();
          iconCache.put(iconName, icon);
          return icon;
        }
        throw new UnexpectedValueException(iconName);
      }
      icon = readIcon(stream);

      ImageIcon darkImage = null;
      String name = FileUtils2.stripExtension(iconName) + "@dark" + FileUtils2.extensionOf(iconName);
      try (InputStream darkStream = ResourceLoader.openResource(name)) {
        if (darkStream != null) {
          darkImage = readIcon(darkStream);
        }
      }
      if (darkImage != null) {
        // Sizes must match, because ThemedIcon reports the light image's size but may paint the
        // dark one.
        if (icon.getIconWidth() != darkImage.getIconWidth() || icon.getIconHeight() != darkImage.getIconHeight()) {
          throw new RuntimeException(
              "Icon size mismatch: " +
              icon.getIconWidth() +
              "x" +
              icon.getIconHeight() +
              " (" + iconName + ")  and " +
              darkImage.getIconWidth() +
              "x" +
              darkImage.getIconHeight() +
              " (" + name + ")");
        }
        icon = new ThemedIcon(icon.getImage(), icon, darkImage);
      }
      // Only successful loads reach the cache, so a call that threw is retried in full next time.
      iconCache.put(iconName, icon);
      return icon;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private static ImageIcon readIcon(InputStream stream) throws IOException {
    if (stream == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    byte[] bytes = FileUtils2.readAllBytes(stream);
    ImageIcon icon = new ImageIconWrapper(bytes);
    if (icon == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return icon;
  }

  public static synchronized Icon getDisabledIcon(Icon icon) {
    if (icon == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Zero-size icons come back unchanged and are not cached.
    if (icon.getIconHeight() == 0 || icon.getIconWidth() == 0) {
      return icon;
    }

    ImageIcon disabledIcon = disabledIconCache.get(icon);
    if (disabledIcon != null) {
      return disabledIcon;
    }

    BufferedImage img = SwingUtil.createImage(icon.getIconWidth(), icon.getIconHeight());
    Graphics2D g = img.createGraphics();
    try {
      // Filling with the theme background first makes transparent pixels take that color before
      // GrayFilter grays the image.
      g.setColor(LafTheme.BACKGROUND);
      g.fillRect(0, 0, icon.getIconWidth(), icon.getIconHeight());
      icon.paintIcon(null, g, 0, 0);
    } finally {
      g.dispose();
    }

    disabledIcon = new ImageIconWrapper(GrayFilter.createDisabledImage(img));
    disabledIconCache.put(icon, disabledIcon);

    if (disabledIcon == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return disabledIcon;
  }
}
