/*
 * Paints JLabel text rotated by a TextDirection. While rotating is set, getSize, getWidth and
 * getHeight report swapped axes, so the inherited painting lays text out in the rotated frame that
 * paintComponent puts on the Graphics. Vertical preferred sizes swap too and grow by rotatedInset,
 * which updateUI measures by rendering the text both ways, only on Windows with the listed
 * java.vendor.
 */
package com.alvero.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JLabel;

import com.alvero.ProfilerConfig;
import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;

public class RotatedLabel extends JLabel {
  private static final boolean enabled = ProfilerConfig.isWindows && "JetBrains s.r.o".equals(System.getProperty("java.vendor"));

  /**
   * JLabel's constructor calls updateUI before this initializer runs, so that first call finds
   * direction null and leaves rotatedInset at 0.
   */
  private TextDirection direction = TextDirection.LEFT_TO_RIGHT;
  private boolean rotating;
  private int rotatedInset;

  public RotatedLabel(String text) {
    super(text);
  }

  public RotatedLabel(String text, Icon icon) {
    super(text, icon, JLabel.LEADING);
  }

  public void setDirection(TextDirection direction) {
    if (direction == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.direction = direction;
    // updateUI remeasures rotatedInset, and revalidate follows because vertical directions swap
    // the preferred axes.
    updateUI();
    revalidate();
    repaint();
  }

  @Override
  public Dimension getSize() {
    if (rotating) {
      return swapDimensions(super.getSize());
    }

    return super.getSize();
  }

  @Override
  public int getHeight() {
    return getSize().height;
  }

  @Override
  public int getWidth() {
    return getSize().width;
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // For example, a preferred 80x16 becomes 16 wide and 80 + rotatedInset tall.
    if (isVertical()) {
      return new Dimension(size.height, size.width + rotatedInset);
    } else {
      return size;
    }
  }

  private boolean isVertical() {
    return direction == TextDirection.BOTTOM_TO_TOP || direction == TextDirection.TOP_TO_BOTTOM;
  }

  @Override
  public void updateUI() {
    super.updateUI();
    if (!enabled) {
      return;
    }

    if (direction == TextDirection.BOTTOM_TO_TOP || direction == TextDirection.TOP_TO_BOTTOM) {
      Color background = Color.GREEN;
      int backgroundRGB = background.getRGB();

      // Compare the extent of the text painted rotated with the extent painted unrotated.
      BufferedImage vertical = createRotatedImage(true, background);
      int width = vertical.getWidth();
      int height = vertical.getHeight();
      int startY;
      outer:
      for (startY = 0; startY < height; startY++) {
        for (int x = 0; x < width; x++) {
          if (vertical.getRGB(x, startY) != backgroundRGB) {
            break outer;
          }
        }
      }

      // The rotated text grows upward from the bottom edge, so height minus the first
      // non-background row is how far it reaches; a blank image gives 0.
      int minVerticalInset = height - startY;

      BufferedImage horizontal = createRotatedImage(false, background);
      width = horizontal.getWidth();
      height = horizontal.getHeight();
      int endX;
      outer:
      for (endX = width - 1; endX >= 0; endX--) {
        for (int y = 0; y < height; y++) {
          if (horizontal.getRGB(endX, y) != backgroundRGB) {
            break outer;
          }
        }
      }

      // For example, rotated text reaching 64 pixels against a last text column of 59 (60 pixels)
      // gives 4; a shorter rotated rendering gives 0.
      rotatedInset = Math.max(minVerticalInset - (endX + 1), 0);
    } else {
      rotatedInset = 0;
    }
  }

  private BufferedImage createRotatedImage(boolean vertical, Color background) {
    if (background == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    Dimension size = super.getPreferredSize();

    // Twice the preferred length leaves room for text that draws longer than its preferred width,
    // so the scans see its true end.
    int width = vertical ? size.height : size.width * 2;
    int height = vertical ? size.width * 2 : size.height;

    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

    Graphics2D g = image.createGraphics();
    try {
      g.setColor(background);
      g.fillRect(0, 0, width, height);

      g.setFont(Fonts.getLabelFont());
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

      if (vertical) {
        g.translate(0, height);
        g.rotate(-Math.PI / 2.0);
      }

      // setSize stores the swapped size and getSize swaps it back while rotating, so JLabel paints
      // at its plain preferred size inside the rotated frame.
      rotating = vertical;
      try {
        setSize(vertical ? swapDimensions(size) : size);
        super.paintComponent(g);
      } finally {
        rotating = false;
      }
    } finally {
      g.dispose();
    }

    {
      if (image == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return image;
    }
  }

  private static Dimension swapDimensions(Dimension size) {
    if (size == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Dimension swapped = new Dimension(size.height, size.width);
    if (swapped == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return swapped;
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Graphics2D g2 = (Graphics2D) g;

    if (direction == TextDirection.LEFT_TO_RIGHT) {
      Assertions.fail();
    } else if (direction == TextDirection.BOTTOM_TO_TOP) {
      // Rotating -90° about the bottom-left corner makes text run upward. The frame is then
      // getHeight wide, which matches the swapped getSize reported during super.paintComponent.
      g2.translate(0, getHeight());
      g2.rotate(-Math.PI / 2.0);
    } else if (direction == TextDirection.TOP_TO_BOTTOM) {
      g2.translate(getWidth(), 0);
      g2.rotate(Math.PI / 2.0);
    } else if (direction == TextDirection.RIGHT_TO_LEFT) {
      // A 180° turn keeps the axes, so isVertical, and with it rotating, stays false.
      g2.translate(getWidth(), getHeight());
      g2.rotate(-Math.PI);
    } else {
      throw new UnexpectedValueException(direction);
    }

    rotating = isVertical();
    try {
      super.paintComponent(g2);
    } finally {
      rotating = false;
    }
  }
}
