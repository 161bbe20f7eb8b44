/*
 * Refreshes the exceptions panel's inner legend panel when the scheduler triggers. It reports a
 * priority of 16384 only while the panel is showing, and 0 otherwise.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;

import javax.swing.JComponent;

class ExceptionsRefresher extends RepaintScheduler<SampleBlock> {
  final ExceptionsPanel panel;

  ExceptionsRefresher(ExceptionsPanel panel, RecordSource session, JComponent component) {
    super(session, component);
    this.panel = panel;
  }

  @Override
  public int getPriority() {
    return this.panel.isShowing() ? 16384 : 0;
  }

  @Override
  protected void refresh() {
    this.panel.infoLabel.refresh();
  }
}
