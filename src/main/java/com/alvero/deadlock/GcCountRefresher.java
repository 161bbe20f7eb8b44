/*
 * Runs GcCountView.refreshCombo once, on the first refresh, and ignores the depth argument. The
 * flag is set before the call, so refreshCombo is not tried again even if it throws.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;

import javax.swing.JComponent;

class GcCountRefresher extends PeriodicUpdater<SampleBlock> {
  final GcCountView view;

  GcCountRefresher(GcCountView view, RecordSource session, JComponent component) {
    super(session, component);
    this.view = view;
  }

  @Override
  protected void refresh(int depth) {
    if (this.view.colorsLoaded)
      return;
    this.view.colorsLoaded = true;
    this.view.refreshCombo();
  }
}
