/*
 * Blends a start color toward a fixed end color by the last progress an Animator reported. The
 * constructor registers the object itself, and getColor computes the blend on each call through
 * the static interpolate, which ColorPairTransition also uses.
 */
package com.alvero.ui.laf;

import java.awt.Color;

import javax.annotation.Nonnull;

public final class ColorTransition implements ProgressListener2 {
  private Color color;
  private final Color color2;
  private double progress;

  public ColorTransition(@Nonnull Animator animator, @Nonnull Color color, @Nonnull Color color2) {
    this.color = color;
    this.color2 = color2;
    animator.addListener(this);
  }

  @Nonnull
  public static Color interpolate(double progress, @Nonnull Color color, @Nonnull Color color2) {
    Color result;
    // At exactly 0 or 1 the given instance itself is returned and no new Color is made.
    if (progress == 0) result = color;
    else if (progress == 1) result = color2;
    else {
      // Each channel, alpha included, moves by its rounded share of the difference: red 100 to 200
      // at 0.3 gives 100 + (int) (0.5 + 30.0) = 130.
      result = new Color(
          color.getRed() + (int) (0.5 + progress * (color2.getRed() - color.getRed())),
          color.getGreen() + (int) (0.5 + progress * (color2.getGreen() - color.getGreen())),
          color.getBlue() + (int) (0.5 + progress * (color2.getBlue() - color.getBlue())),
          color.getAlpha() + (int) (0.5 + progress * (color2.getAlpha() - color.getAlpha())));
    }

    return result;
  }

  @Nonnull
  public final Color getColor() {
    return interpolate(progress, color, color2);
  }

  public void setColor(@Nonnull Color color) {
    this.color = color;
  }

  @Override
  public void onProgress(double progress) {
    this.progress = progress;
  }
}
