/*
 * Chooses selection colors for the current look and feel. initialize sets a background, an active
 * color and a foreground, and records whether system colors are in use.
 */
package com.alvero.ui.theme;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.laf.LafTheme;

import java.awt.Color;

import javax.swing.UIManager;

public class SelectionTheme extends WeakInstanceRegistry {

  protected SwitchableColor selectedBackground;
  private Color selectedForeground;
  protected Color activeColor;
  protected boolean systemColors;

  /**
   * Passing true returns the foreground, and false returns the background.
   */
  public Color colorFor(boolean selected) {
    Color result = selected ? selectedForeground : selectedBackground;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public Color getActiveColor() {
    Color result = activeColor;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public final boolean isSystemColors() {
    return systemColors;
  }

  @Override public void initialize() {
    // On the native Mac look the foreground comes from UIManager and may be null, in which case
    // colorFor(true) throws. Elsewhere the foreground equals the active color, whose first variant
    // is the background's bright color scaled by 0.8, 0.8 and 1.
    if (LookAndFeel2.current() == LookAndFeel2.MAC_NATIVE) {
      selectedBackground = new SwitchableColor(LafTheme.selectionColor);
      activeColor = LafTheme.scaleChannels(selectedBackground, 0.8, 0.8, 1);
      selectedForeground = UIManager.getColor("Tree.selectionForeground");
    } else {
      selectedBackground = new SwitchableColor(LafTheme.selectionColor, new Color(88, 157, 246));
      activeColor = new SwitchableColor(LafTheme.scaleChannels(selectedBackground.brightColor, 0.8, 0.8, 1), LafTheme.selectionActiveAlt);
      selectedForeground = activeColor;
    }
    systemColors = LookAndFeel2.current() == LookAndFeel2.SYSTEM_COLORS;
  }
}
