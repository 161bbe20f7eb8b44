/*
 * Calls the panel's refresh with true on every change of the primary selection, whichever time
 * point was selected.
 */
package com.alvero.deadlock;

import com.alvero.obfuscator.timeline.SelectionListener;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimePoint;

/**
 * Rebuilds a stack trace panel when another point of time is selected on the charts.
 */
final class TabSelectionListener implements SelectionListener {
  private final StackTracePanel panel;

  TabSelectionListener(StackTracePanel panel) {
    this.panel = panel;
  }

  @Override
  public void onPrimaryChanged(SelectionModel model, TimePoint current, TimePoint old) {
    panel.refresh(true);
  }
}
