/*
 * Dialog for editing CPU tracing settings as free text. It opens with the stored settings and
 * offers a menu of preset texts that are put into the same area. The edited text is saved when the
 * dialog is confirmed.
 */
package com.alvero.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public final class CpuTracingSettingsPanel extends ActionsDialog {
  final JTextArea settingsArea;

  public CpuTracingSettingsPanel() {
    settingsArea = SwingUtils.createDefaultTextArea();
    ActionDialog.selectAll(settingsArea);
    SwingUtils.setMonospaceFont(settingsArea);
    add(
        SwingUtils.createLabeledAreaPanel(
            "Specify CPU tracing settings:", settingsArea, new Dimension(650, 350)),
        BorderLayout.CENTER);
    setFocusComponent((JComponent) settingsArea);
    SwingUtils.setTextAndReveal(settingsArea, ProfilerPresets.getSettings());
    setActionList(Collections.singletonList(new PresetsMenuAction(this)));
    setDefaultActions();
  }

  @Override
  protected HelpTopic createAuxiliaryPanel() {
    return HelpTopics.tracingSettings;
  }

  @Override
  public void ok() {
    // Saves the text as typed, before the dialog's own confirm handling runs.
    ProfilerPresets.saveUserSettings(settingsArea.getText());
    super.ok();
  }
}
