package com.alvero.actions;

import com.alvero.ui.SettingsRegistry;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class ToggleOptionAction2 extends ActionItem
{
  @Override
  public void performAction (UiContext context)
  {
    // Always sets the option to true, so repeated invocations leave it on.
    SettingsRegistry.createAndConfigureFrame ().getSettings ().appearanceSettings.option.setValue (true);
  }

}
