/*
 * Fixes background and text colors for each notification severity as bright/dark color pairs;
 * NotificationLayout paints the callout with the background, and NotificationModel uses the
 * foreground for text, the icon and the separator.
 */
package com.alvero.n.notification;

import com.alvero.ui.SwitchableColor;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;

public enum NotificationKind {
  /**
   * First color of each pair is the bright variant, second the dark one; every kind has the same
   * dark foreground.
   */
  DANGER(
      new SwitchableColor(new Color(0xf5d8db), new Color(0xdd4e42)),
      new SwitchableColor(new Color(0x451318), new Color(0xf0f0f0))
  ),
  INFO(
      new SwitchableColor(new Color(0xd4ecf1), new Color(0x4a98da)),
      new SwitchableColor(new Color(0x1e535f), new Color(0xf0f0f0))
  ),
  SUCCESS(
      new SwitchableColor(new Color(0xd7edda), new Color(0x3ebb8b)),
      new SwitchableColor(new Color(0x102e13), new Color(0xf0f0f0))
  ),
  WARNING(
      new SwitchableColor(new Color(0xfdf3ce), new Color(0xeb9c23)),
      new SwitchableColor(new Color(0x81640d), new Color(0xf0f0f0))
  ),
  ;

  @NotNull
  private final SwitchableColor background;

  @NotNull
  private final SwitchableColor foreground;

  NotificationKind(@NotNull SwitchableColor background, @NotNull SwitchableColor foreground) {
    this.background = background;
    this.foreground = foreground;
  }

  @NotNull
  public SwitchableColor getBackground() {
    return background;
  }

  @NotNull
  public SwitchableColor getForeground() {
    return foreground;
  }
}
