/*
 * Error dialog panel that shows system information, a throwable's stack trace and the log file
 * path in a read-only, scrolled text area. It offers Copy To Clipboard and Close actions. Both
 * actions hold a reference back to this panel: copying reads textArea, and closing disposes the
 * JDialog around it. EdtCheck.check runs before any component is created.
 */
package com.alvero.ui;

import com.alvero.Natives;
import com.alvero.log.AbstractLogHandler;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.EdtCheck;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public final class StackTraceDialogPanel extends ActionsDialog {
  public StackTraceDialogPanel(final Throwable t) {
    if (t == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    EdtCheck.check();
    // Four rows in one column: two instruction lines, the caption, then the scroll pane. The
    // scroll pane alone passes weights 1, 1 instead of 0, 0 and uses Fill.BOTH, so it takes any
    // extra space.
    JPanel dialogPanel = new JPanel(new GridBagLayout());
    dialogPanel.add(
      new JLabel("Please copy this stack trace to the clipboard and e-mail it to "
                 + "support@company.example"),
      new LayoutConstraints(0, 0, 1, 1, 0, 0,
                            Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0))
    );
    dialogPanel.add(
      new JLabel("with a short description of what you were doing. "
                 + "Thank you in advance for your cooperation."),
      new LayoutConstraints(0, 1, 1, 1, 0, 0,
                            Anchor.WEST, Fill.NONE, new Insets(0, 0, 15, 0))
    );
    JLabel stackTraceLabel = new JLabel("Stack Trace:");
    dialogPanel.add(stackTraceLabel,
                    new LayoutConstraints(0, 2, 1, 1, 0, 0,
                                          Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 0))
    );
    textArea = SwingUtils.createDefaultTextArea();
    textArea.setEditable(false);
    StringWriter stringWriter = new StringWriter();
    t.printStackTrace(new PrintWriter(stringWriter));
    // CRLF pairs in the trace become LF, so every line of the combined text ends the same way.
    textArea.setText(
      AbstractLogHandler.systemInfo() + '\n'
      + stringWriter.toString().replaceAll("\r\n", "\n")
      + "\nMore detail in the log file: " + Natives.getLogFilePath()
    );
    ContentScrollPane scrollPane = new ContentScrollPane(textArea);
    scrollPane.setPreferredSize(new Dimension(320, 400));
    dialogPanel.add(scrollPane,
                    new LayoutConstraints(0, 3, 1, 1, 1, 1,
                                          Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, 0))
    );
    // Copy is installed through setActionsProtected and Close through addActionList, both
    // inherited from ActionsDialog.
    setActionsProtected(new ActionGroup<UiContext>(
      Collections.<ActionItem<UiContext>>singletonList(new CopyToClipboardAction(this))
    ));
    addActionList(Collections.<ActionItem<UiContext>>singletonList(new CloseDialogAction(this)));
    // Ties the caption to the text area, so accessibility tools and the label's mnemonic target
    // it.
    stackTraceLabel.setLabelFor(textArea);
    add(dialogPanel, BorderLayout.CENTER);
  }

  final JTextArea textArea;
}
