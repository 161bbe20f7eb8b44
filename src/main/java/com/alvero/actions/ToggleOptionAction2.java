package com.alvero.actions;

import com.alvero.ui.SettingsRegistry;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class ToggleOptionAction2 extends ActionItem
{
  @Override
  public void performAction (UiContext context)
  {
    // Opens the remote connection dialog of the welcome screen's Monitor Applications list; a
    // notification then names the added host.
    SettingsRegistry.createAndConfigureFrame ().getSettings ().welcomePage.monitorPanel.addConnection (true);
  }

}
