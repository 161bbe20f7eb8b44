/*
 * Flushes its RepaintScheduler just before the watched component is shown, which runs any refresh
 * held back while the component was hidden.
 */
package com.alvero.deadlock;

import com.alvero.ui.VisibilityListener;

import javax.swing.JComponent;

class RepaintWatcher extends VisibilityListener {
  final RepaintScheduler owner;

  RepaintWatcher(RepaintScheduler scheduler, JComponent component) {
    super(component);
    owner = scheduler;
  }

  @Override
  protected void beforeShow() {
    owner.flush();
  }
}
