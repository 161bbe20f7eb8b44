/*
 * Action that puts a StartupOptionsPanel2 back to default startup options by resetting its shared
 * AgentOptions and reloading every control from them.
 */
package com.alvero.clr;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

class DefaultsAction extends ActionItem<UiContext> {
  final StartupOptionsPanel2 panel;

  public DefaultsAction(StartupOptionsPanel2 panel) {
    this.panel = panel;
    this.setName("Revert to Default Startup Options");
    this.setOwnSized(true);
  }

  @Override
  public void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // The reset must come before loadOptions, because the controls only show what the options
      // hold when they are reloaded.
      this.panel.agentOptions.reset("");
      this.panel.loadOptions();
    }
  }
}
