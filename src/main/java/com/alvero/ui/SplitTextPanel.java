/*
 * Shows fixed text in a scrolling, word-wrapped text area inside an ActionDialog, with the copy
 * action placed before the OK action. The constructor converts the text once; setWrapEnabled later
 * toggles line wrapping, and setTitle hands the title to prompt.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Collections;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only text in a dialog with Copy to Clipboard and OK. In PATH mode each entry of a path list
 * stands on a line of its own. setTitle shows the dialog under that title.
 */
public final class SplitTextPanel extends ActionDialog {
  final JTextArea textArea;

  public SplitTextPanel(String text, PathMode mode) {
    super(DialogButtons.OTHER);
    // In PATH mode every platform path separator becomes a newline, e.g. "a:b" on Unix becomes the
    // two lines "a" and "b".
    textArea = new JTextArea(mode == PathMode.PATH ? text.replace(File.pathSeparator, "\n") : text);
    textArea.setEditable(false);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    // Caret at 0 makes the view open at the start of the text.
    textArea.setCaretPosition(0);
    JScrollPane scrollPane = new JScrollPane(textArea);
    // The size is given in Spacing units, 40 wide and 20 high, converted to pixels.
    scrollPane.setPreferredSize(new Dimension(Spacing.toPixels(40), Spacing.toPixels(20)));
    add(scrollPane, BorderLayout.CENTER);
    setPrefixActions(new ActionGroup(Collections.singletonList(new CopyToClipboardAction2(this))));
    setActions(new ActionGroup(Collections.singletonList(getOkAction())));
  }

  public void setWrapEnabled(boolean wrap) {
    textArea.setLineWrap(wrap);
  }

  public void setTitle(String title) {
    prompt(title);
  }
}
