package com.alvero.deadlock;

import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.obfuscator.timeline.TimeModelListener;

/**
 * Keeps a TimeRuler in step with its TimeModel. A scale change and an offset change both
 * revalidate and repaint it, because its preferred width comes from model.getTicks() and its
 * labels come from tickToTime.
 */
class RevalidatingListener implements TimeModelListener {
  final TimeRuler view;

  public RevalidatingListener(TimeRuler v) {
    view = v;
  }

  @Override
  public void onScaleChanged(TimeModel model) {
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    view.revalidate();
    view.repaint();
  }

  @Override
  public void onOffsetChanged(int oldPosition, int newPosition) {
    view.revalidate();
    view.repaint();
  }
}
