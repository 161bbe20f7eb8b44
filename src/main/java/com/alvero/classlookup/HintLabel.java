/*
 * Label used as the popup's title bar. It centres its text and takes its colours and font from the
 * popup header theme. It paints its own background and a bottom border line before the normal
 * label text.
 */
package com.alvero.classlookup;

import com.alvero.ui.FlagSet;
import com.alvero.ui.Fonts;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.MenuDefaults;
import com.alvero.ui.laf.RestoringGraphics2D;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

final class HintLabel extends JLabel
{
  public HintLabel()
  {
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  @Override
  public final void updateUI()
  {
    // Runs again on a look-and-feel change, so the theme colour and font are applied again after
    // super resets them.
    super.updateUI();
    final MenuDefaults menuDefaults = LafTheme.popupHeader;
    setForeground(menuDefaults.foreground);
    setFont(Fonts.deriveLabelFont(FlagSet.FIRST_TRUE.withSecondFalse()));
  }

  @Override
  protected final void paintComponent(final Graphics g)
  {
    final RestoringGraphics2D graphics = new RestoringGraphics2D(g);
    final int w = getWidth();
    final int h = getHeight();
    final MenuDefaults menuDefaults = LafTheme.popupHeader;
    // The background fill and the one-pixel line on the last row are painted first; super then
    // draws the text over them.
    graphics.setColor(menuDefaults.background);
    graphics.fillRect(0, 0, w, h);
    graphics.setColor(menuDefaults.borderColor);
    graphics.drawLine(0, h - 1, w, h - 1);

    super.paintComponent(g);
  }
}
