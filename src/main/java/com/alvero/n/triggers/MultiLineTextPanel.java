package com.alvero.n.triggers;

import com.alvero.ui.ActionDialog;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.scroll.ContentScrollPane;

import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.Nullable;

final class MultiLineTextPanel extends ActionDialog {
  private final JTextArea textArea;
  public MultiLineTextPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    add(panel, "Center");
    textArea = SwingUtils.createTextArea(10,50);
    ContentScrollPane pane = new ContentScrollPane(textArea);
    add(pane,"Center");
  }

  @Nullable
  public String getText() {
    // Returns the raw text, untrimmed, and possibly an empty string.
    return textArea.getText();
  }
}
