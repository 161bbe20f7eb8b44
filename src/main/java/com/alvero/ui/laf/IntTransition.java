/*
 * Maps progress to a rounded int between from and to, e.g. 10 to 20 at 0.53 gives 15; callers must
 * register it with an Animator themselves.
 */
package com.alvero.ui.laf;

import com.alvero.util.Assertions;

public class IntTransition implements ProgressListener2 {
  private final int from;
  private final int to;
  private int value;

  public IntTransition(int from, int to) {
    this.from = from;
    this.to = to;
    this.value = from;
  }

  public int getValue() {
    return value;
  }

  @Override
  public void onProgress(double progress) {
    this.value = from + Assertions.roundToInt(progress * (to - from));
  }
}
