/*
 * Thread row for the deadlock stack view. It renders the standard ThreadNode2 row, then appends
 * the thread's wait reason from the map that DeadlockPanel.buildReport shares across all nodes. It
 * also exposes the lifecycle state computed from the dump.
 */
package com.alvero.deadlock;

import com.alvero.runtime.ThreadInfoRes;
import com.alvero.treetable.CellRenderState;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.timeline.StackNode;
import com.alvero.ui.timeline.ThreadNode2;

import java.util.HashMap;

class ThreadNode extends ThreadNode2 {

  final DeadlockPanel panel;
  /**
   * Raw map keyed by ThreadInfoRes with String values; only threads in multi-thread cycles have an
   * entry.
   */
  final HashMap waitReasons;
  final ThreadInfoRes threadInfo;
  final ThreadState state;

  public ThreadNode(DeadlockPanel panel, String threadName, long threadId, boolean daemon, HashMap waitReasons,
      ThreadInfoRes threadInfo, ThreadState state) {
    super(threadName, threadId, daemon);
    this.panel = panel;
    this.waitReasons = waitReasons;
    this.threadInfo = threadInfo;
    this.state = state;
  }

  @Override
  public void render(CellRenderState<? extends StackNode> cell, RichLabel label) {
    if (cell == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (label == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    super.render(cell, label);
    // The lookup uses the same ThreadInfoRes instance that buildReport used as the key, and a
    // thread without an entry renders with no hint.
    Object value = waitReasons.get(threadInfo);
    if (value != null) {
      label.addSpacing(Spacing.doubleLineHeight);
      label.addText((String) value, StyledColor.HINT);
    }
  }

  @Override
  public ThreadState getDetails() {
    ThreadState result = state;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

}
