/*
 * Holds the button palette as fields and installs some of them into Swing's UIDefaults when
 * installDefaults runs. Most colors are SwitchableColor pairs of a bright and a dark variant, or
 * LafTheme gray and blue constants scaled up or down.
 */
package com.alvero.ui.laf;

import static com.alvero.ui.laf.LafTheme.BLACK;
import static com.alvero.ui.laf.LafTheme.BLUE;
import static com.alvero.ui.laf.LafTheme.GRAY_212;
import static com.alvero.ui.laf.LafTheme.GRAY_223;
import static com.alvero.ui.laf.LafTheme.GRAY_233;
import static com.alvero.ui.laf.LafTheme.GRAY_246;
import static com.alvero.ui.laf.LafTheme.GRAY_40;
import static com.alvero.ui.laf.LafTheme.LIGHT_PANEL_GRADIENT;
import static com.alvero.ui.laf.LafTheme.TEXT_FOREGROUND;
import static com.alvero.ui.laf.LafTheme.WHITE;
import static com.alvero.ui.laf.LafTheme.scale;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import javax.annotation.Nonnull;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;

public final class ButtonTheme
    extends WeakInstanceRegistry {
  public final ColorPair hoverButton = new ColorPair(
      new SwitchableColor(GRAY_246, new Color(81, 86, 88)),
      new SwitchableColor(GRAY_223, new Color(68, 73, 75)));
  public final ColorPair pressedButton = new ColorPair(
      new SwitchableColor(GRAY_233, new Color(85, 90, 92)),
      new SwitchableColor(GRAY_212, new Color(71, 77, 79)));
  public final ColorPair focusButton = new ColorPair(
      new SwitchableColor(GRAY_212, new Color(68, 73, 75)),
      new SwitchableColor(GRAY_233, new Color(89, 95, 97)));
  /**
   * scale(BLUE, 1.25) turns (80, 128, 216) into (100, 160, 255): blue would be 270 and is capped.
   */
  public final ColorPair primaryButton = new ColorPair(
      new SwitchableColor(scale(BLUE, 1.25), scale(BLUE, 1.13)),
      new SwitchableColor(scale(BLUE, 0.9), scale(BLUE, 0.81)));
  public final ColorPair primaryHoverButton = new ColorPair(
      new SwitchableColor(scale(BLUE, 1.13), scale(BLUE, 1.25)),
      new SwitchableColor(scale(BLUE, 0.81), scale(BLUE, 0.9)));
  /**
   * BLUE is not a SwitchableColor, so these scaled colors have a single variant.
   */
  public final ColorPair flatButton = new ColorPair(
      scale(BLUE, 0.9),
      scale(BLUE, 1.05));

  public final ColorUIResource buttonForeground = new SwitchableColor(new GrayColor(178), new Color(95, 97, 97));
  public final ColorUIResource buttonBackground = new SwitchableColor(new GrayColor(152), new GrayColor(109));
  public final ColorUIResource borderColor = scale(BLUE, 0.85);
  public final ColorUIResource disabledForeground = new SwitchableColor(new GrayColor(158), new Color(105, 108, 108));
  /**
   * Field initializers run top to bottom, so borderColor must stay above; each step darkens by 5%,
   * from (68, 109, 184) to (65, 104, 175) here and (62, 99, 166) for pressedBorder.
   */
  public final ColorUIResource hoverBorder = scale(borderColor, 0.95);
  public final ColorUIResource pressedBorder = scale(hoverBorder, 0.95);

  public final ColorUIResource buttonText = new SwitchableColor(GRAY_40, TEXT_FOREGROUND);

  public final ColorUIResource buttonShadow = new SwitchableColor(BLACK, WHITE);
  public final ColorUIResource buttonFocus = WHITE;
  public final Color selectionColor = scale(BLUE, 0.9);

  /**
   * Width 2.5 with cap and join code 1, which are BasicStroke's CAP_ROUND and JOIN_ROUND.
   */
  public final Stroke borderStroke = new BasicStroke(2.5F, 1, 1);

  public final int borderWidth = 4;

  /**
   * Corner arc of button faces and borders, in pixels.
   */
  public final int arc = 6;

  /**
   * Only text color, rollover, border, margin and background are put into UIDefaults here; the
   * other fields are not.
   */
  @Override public void installDefaults(@Nonnull UIDefaults defaults) {
    defaults.put("Button.foreground", buttonText);
    defaults.put("Button.rollover", true);
    defaults.put("Button.border", new RoundedButtonBorder());
    // Insets are top, left, bottom, right: 4 above, 5 below, 11 on each side.
    defaults.put("Button.margin", new InsetsUIResource(4, 11, 5, 11));
    defaults.put("Button.background", LIGHT_PANEL_GRADIENT);
  }
}
