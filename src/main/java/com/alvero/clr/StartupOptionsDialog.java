/*
 * Lets the user edit agent startup options as text: the constructor shows them one per line, ok
 * checks them with the native validator before closing, and updateDefaultButton turns the text
 * back into AgentOptions.
 */
package com.alvero.clr;

import com.alvero.Natives;
import com.alvero.config.AgentOptions;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.SwingUtils;
import com.alvero.util.Dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JTextArea;

public final class StartupOptionsDialog extends ActionDialog {
  private final JTextArea optionsArea = SwingUtils.createDefaultTextArea();

  public StartupOptionsDialog(AgentOptions options) {
    super();
    // The check follows super() because the call to super must come first.
    if (options == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    selectAll(optionsArea);
    SwingUtils.setMonospaceFont(optionsArea);
    // The area sits in a labelled panel of 650 by 350 in the dialog's centre.
    add(SwingUtils.createLabeledAreaPanel("Startup options one per line or comma-separated:", optionsArea, new Dimension(650, 350)), BorderLayout.CENTER);
    setFocusComponent(optionsArea);
    // Options are stored comma-separated and edited one per line; ok and updateDefaultButton
    // convert them back.
    optionsArea.setText(options.toOptionString().replace(',', '\n'));
  }

  @Override
  protected HelpTopic createAuxiliaryPanel() {
    return HelpTopics.startupOptions;
  }

  @Override
  public void ok() {
    // An empty result means the options are valid. On error the dialog stays open.
    String error = Natives.validateStartupOptions(optionsArea.getText().replace('\n', ','));
    if (!error.isEmpty()) {
      // The error dialog offers the same help topic as the auxiliary panel.
      Dialogs.showChoiceDialogWithHandler("Invalid option: " + error, "Error - Acme Suite 2019.1-b117", new String[] {"OK"},
              0, Dialogs.errorIcon(), HelpTopics.startupOptions);
      return;
    }
    super.ok();
  }

  public final AgentOptions updateDefaultButton() {
    // Reads the current text on each call, so edits are included even after a failed ok; lines a
    // and b become the option string a,b.
    return new AgentOptions(optionsArea.getText().replace('\n', ','));
  }
}
