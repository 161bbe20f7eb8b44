/*
 * Dialog for editing the CPU sampling settings text. It loads the text from ProfilerPresets into a
 * monospace area and offers a preset menu through PresetsAction. Pressing OK saves the edited text
 * as the default settings.
 */
package com.alvero.ui;

import java.awt.Dimension;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public final class CpuSettingsDialog extends ActionsDialog {
  /**
   * Package-visible so that PresetItem can replace its text when a preset is chosen.
   */
  final JTextArea settingsArea;

  public CpuSettingsDialog() {
    this.settingsArea = SwingUtils.createDefaultTextArea();
    ActionDialog.selectAll(this.settingsArea);
    SwingUtils.setMonospaceFont(this.settingsArea);
    this.add(SwingUtils.createLabeledAreaPanel("Specify CPU sampling settings:", this.settingsArea, new Dimension(650, 350)), "Center");
    this.setFocusComponent((JComponent)this.settingsArea);
    SwingUtils.setTextAndReveal(this.settingsArea, ProfilerPresets.getRuntimeSettings());
    this.setActionList(Collections.singletonList(new PresetsAction(this)));
    this.setDefaultActions();
  }

  @Override
  protected HelpTopic getHelpTopic() {
    return HelpTopics.samplingSettings;
  }

  @Override
  public void ok() {
    // Only OK saves; choosing a preset merely rewrites the area.
    ProfilerPresets.saveDefaultSettings(this.settingsArea.getText());
    super.ok();
  }
}
