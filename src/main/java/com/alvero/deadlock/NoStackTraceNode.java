/*
 * Placeholder stack-tree child that DeadlockPanel adds under a thread whose dump has no stack
 * frames; it renders a single hint-styled line.
 */
package com.alvero.deadlock;

import com.alvero.treetable.CellRenderState;
import com.alvero.ui.RichLabel;
import com.alvero.ui.StyledColor;
import com.alvero.ui.timeline.StackNode;

class NoStackTraceNode extends StackNode {

  final DeadlockPanel panel;

  public NoStackTraceNode(DeadlockPanel panel) {
    this.panel = panel;
  }

  @Override
  public void render(CellRenderState<? extends StackNode> cell, RichLabel label) {
    if (cell == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (label == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    label.addText("Stack trace is not available", StyledColor.HINT);
  }

}
