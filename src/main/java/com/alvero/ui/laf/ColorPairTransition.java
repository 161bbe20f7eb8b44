/*
 * Follows an Animator's progress and blends each color of a start ColorPair toward the matching
 * color of an end ColorPair. The constructor registers the object as a listener, and getColors
 * builds a new pair from the last progress received.
 */
package com.alvero.ui.laf;

import javax.annotation.Nonnull;

public final class ColorPairTransition implements ProgressListener2 {
  private final ColorPair from;
  private final ColorPair to;
  private double progress;

  public ColorPairTransition(@Nonnull Animator animator, @Nonnull ColorPair from, @Nonnull ColorPair to) {
    this.from = from;
    this.to = to;
    animator.addListener(this);
  }

  @Nonnull
  public final ColorPair getColors() {
    return new ColorPair(
        ColorTransition.interpolate(progress, from.first, to.first),
        ColorTransition.interpolate(progress, from.second, to.second));
  }

  @Override
  public final void onProgress(double progress) {
    this.progress = progress;
  }
}
