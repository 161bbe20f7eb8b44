/*
 * Forwards each progress value to two PointTransitions, first then second, so one Animator
 * listener moves both points together.
 */
package com.alvero.ui.laf;

import javax.annotation.Nonnull;

public final class ListenerPair implements ProgressListener2 {
  public final PointTransition first;
  public final PointTransition second;

  public ListenerPair(@Nonnull PointTransition first, @Nonnull PointTransition second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public void onProgress(double progress) {
    first.onProgress(progress);
    second.onProgress(progress);
  }
}
