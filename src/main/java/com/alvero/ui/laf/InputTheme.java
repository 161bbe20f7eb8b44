/*
 * Input colors: a switchable background, (255, 255, 225) when bright, and a black shadow at alpha
 * 45.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

public final class InputTheme extends WeakInstanceRegistry {
  public final SwitchableColor background = new SwitchableColor(
      new Color(255, 255, 225), new Color(97, 99, 67));
  public final Color shadow = new Color(0, 0, 0, 45);
}
