/*
 * Menu entry for one CPU settings preset. Performing it replaces the text in the owning
 * CpuSettingsDialog's settings area with the preset's settings string; the dialog saves nothing
 * until OK.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

class PresetItem
extends ActionItem<UiContext> {
  final String label;
  final String settings;
  final PresetsAction parent;

  public PresetItem(PresetsAction presetsAction, String string, String string2) {
    this.parent = presetsAction;
    this.label = string;
    this.settings = string2;
    this.setName(string);
  }

  @Override
  public void performAction(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SwingUtils.setTextAndReveal(this.parent.dialog.settingsArea, this.settings);
  }
}
