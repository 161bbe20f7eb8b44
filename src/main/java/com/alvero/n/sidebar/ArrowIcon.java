/*
 * Draws a three-segment arrow whose endpoints move with animation. Subclasses fill topLine,
 * middleLine and bottomLine in updateArrow, the animator forwards progress to onProgress, and
 * paintIcon draws the current endpoints inside a square sized by the button's iconSize.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.ListenerPair;
import com.alvero.ui.laf.ProgressListener2;
import com.alvero.ui.laf.RestoringGraphics2D;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

abstract class ArrowIcon implements ProgressListener2, Icon {
  protected ListenerPair topLine;
  protected ListenerPair bottomLine;
  protected ListenerPair middleLine;
  final CollapseButton button;

  public ArrowIcon(final CollapseButton button) {
    this.button = button;
    // updateArrow runs before a subclass constructor body, so subclasses must take sizes from
    // getIconWidth and getIconHeight, which read the button stored just above.
    updateArrow();
  }

  protected abstract void updateArrow();

  @Override
  public void onProgress(double t) {
    topLine.onProgress(t);
    bottomLine.onProgress(t);
    middleLine.onProgress(t);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    RestoringGraphics2D r = new RestoringGraphics2D(g);
    r.setStroke(new BasicStroke(1.25f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
    r.setColor(LafTheme.ARROW);
    r.getAntialiasHint();
    // Endpoints are icon-relative, so the origin is moved to the icon position and moved back
    // after drawing.
    g.translate(x, y);
    g.drawLine(topLine.first.getX(), topLine.first.getY(), topLine.second.getX(), topLine.second.getY());
    g.drawLine(bottomLine.first.getX(), bottomLine.first.getY(), bottomLine.second.getX(), bottomLine.second.getY());
    g.drawLine(middleLine.first.getX(), middleLine.first.getY(), middleLine.second.getX(), middleLine.second.getY());
    g.translate(-x, -y);
    r.restore();
  }

  @Override
  public int getIconWidth() {
    return button.iconSize;
  }

  @Override
  public int getIconHeight() {
    return button.iconSize;
  }
}
