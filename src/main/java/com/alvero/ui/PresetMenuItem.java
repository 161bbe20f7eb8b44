/*
 * Menu entry for one preset. Performing it puts its settings text into the area of the tracing
 * dialog, which it reaches through its owning presets action.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

class PresetMenuItem extends ActionItem<UiContext> {
  final PresetsMenuAction owner;
  final String name;
  final String settings;

  public PresetMenuItem(PresetsMenuAction owner, String name, String settings) {
    this.owner = owner;
    this.name = name;
    this.settings = settings;
    setName(name);
  }

  @Override
  public void perform(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Goes through owner.owner, so the preset lands in the dialog that created this menu.
    SwingUtils.setTextAndReveal(owner.owner.settingsArea, settings);
  }
}
