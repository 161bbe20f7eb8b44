/*
 * Toolbar button that paints a rounded, hover-tinted background and one of two animated arrow
 * icons. updateUI sizes the icon from the label font, then rebuilds the animator, the background
 * colour transition and both icons, and registers the icons as animator listeners. HoverListener
 * drives the animator on mouse enter and exit, and paintComponent picks the icon from the expanded
 * flag.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.Fonts;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ToolbarButton;
import com.alvero.ui.laf.Animator;
import com.alvero.ui.laf.ColorTransition;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.ui.laf.TextFieldTheme;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

public final class CollapseButton extends ToolbarButton {
  private ColorTransition background;
  private LeftArrowIcon leftIcon;
  private RightArrowIcon rightIcon;
  private boolean expanded;
  /**
   * Gap around the icon; with iconSize 13 the preferred size is 2 + 13 + 2 = 17 on each side.
   */
  private final static Insets iconInsets = new Insets(2, 2, 2, 2);
  Animator animator;
  /**
   * Odd side length taken from the label font ascent; both arrow icons read it when they build
   * their geometry.
   */
  int iconSize;

  public CollapseButton(final ActionItem action) {
    super(action);
    if (action == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    addMouseListener(new HoverListener(this));
    updateUI();
  }

  public void setExpanded(final boolean expanded) {
    this.expanded = expanded;
    animator.animateTo(false);
  }

  @Override
  public void updateUI() {
    {
      final FontMetrics metrics = getFontMetrics(Fonts.getLabelFont());
      int size = metrics.getAscent();
      // An odd size gives a true middle pixel: ascent 12 becomes 13, so y = 13 / 2 = 6 leaves six
      // pixels on each side.
      if (size % 2 == 0) {
        size += 1;
      }
      // iconSize must be set before the icons below are constructed, because their constructors
      // read it.
      iconSize = size;
    }
    // Each updateUI replaces the animator and icons, so HoverListener reads the animator field
    // each time rather than keeping one.
    animator = new RepaintAnimator(this, this);
    final TextFieldTheme theme = LafTheme.TEXT_FIELD;
    background = new ColorTransition(animator, theme.background, theme.hoverColor);
    rightIcon = new RightArrowIcon(this);
    animator.addListener(rightIcon);
    leftIcon = new LeftArrowIcon(this);
    animator.addListener(leftIcon);
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(iconInsets.left + leftIcon.getIconWidth() + iconInsets.right, iconInsets.top + leftIcon.getIconHeight() + iconInsets.bottom);
  }

  @Override
  protected void paintComponent(final Graphics g) {
    if (g == null) {throw new IllegalArgumentException("Parameter 1 must not be null");}
    final RestoringGraphics2D g2d = new RestoringGraphics2D(g);
    try {
      g2d.getAntialiasHint();
      g2d.setColor(background.getColor());
      g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 9, 9);
      (expanded ? rightIcon : leftIcon).paintIcon(this, g2d, iconInsets.left, iconInsets.top);
    } finally {
      // restore is in finally, so the Graphics is reset even when painting throws.
      g2d.restore();
    }
  }
}
