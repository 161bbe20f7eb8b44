package com.alvero.legend;

import com.alvero.heap.model.ClassName;
import com.alvero.snapshot.ProfileThread;
import com.alvero.treetable.CellRenderState;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Spacing;

final class ItemPainter extends AbstractDataRenderer<ExceptionEntry> {
  ItemPainter() {}

  @Override
  protected final void configure(CellRenderState<? extends ExceptionEntry> state) {
    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ExceptionEntry exception = state.value;
    // When useClassName is set, the row shows the name from the ClassName with the class icon.
    // Otherwise the ProfileThread draws itself, with the daemon icon for daemon threads and the
    // thread icon for all others.
    if (exception.useClassName) {
      ClassName cn = exception.exceptionClass;
      this.setIcon(ExceptionsPanel.classIcon);
      this.setPosition(Spacing.small);
      this.setTitle(cn.getName().getName());
    } else {
      ProfileThread thread = exception.thread;
      thread.describeWithIcon(this, thread.daemon ? ExceptionsPanel.daemonThreadIcon : ExceptionsPanel.threadIcon);
      this.setPosition(Spacing.small);
    }
  }
}
