/*
 * Builds a leaf tree row that shows one fixed text in muted style, with no thread header and no
 * search highlighting. The view uses it for the "not available", "<No method>" and thread-limit
 * notices.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.RichLabel;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;

class MessageNode extends StackNode {
  final String text;

  public MessageNode(String a_text) {
    super();
    if(a_text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    text = a_text;
  }

  @Override
  public void render(final CellRenderState<? extends StackNode> renderState, RichLabel label) {
    if(renderState == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if(label == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    label.addText(text, StyledColor.MUTED);
  }
}
