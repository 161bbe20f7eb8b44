/*
 * Watches the given component and, each time it becomes visible, calls the panel's refresh with
 * false. The filter and selection listeners pass true instead.
 */
package com.alvero.deadlock;

import com.alvero.ui.VisibilityListener;

import javax.swing.JComponent;

/**
 * Rebuilds a stack trace panel when it is shown, if something changed while it was hidden.
 */
final class RefreshOnShowListener extends VisibilityListener {
  private final StackTracePanel panel;

  RefreshOnShowListener(StackTracePanel panel, JComponent component) {
    super(component);
    this.panel = panel;
  }

  @Override
  protected void onShow() {
    panel.refresh(false);
  }
}
