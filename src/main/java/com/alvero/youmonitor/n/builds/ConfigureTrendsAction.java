/*
 * Gear toolbar action that opens the trend menu of its TrendsPanel below the component the action
 * is shown on. performAction casts its context to DefaultPopup and passes it to openTrendsConfig,
 * which fetches the action's peer component to anchor the menu.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.n.binding.UiContext;
import com.alvero.ui.IconCache;
import com.alvero.util.Asserts;
import com.alvero.youmonitor.actions.BasePanelAction;
import com.alvero.youmonitor.n.popup.DefaultPopup;

import javax.swing.JComponent;

class ConfigureTrendsAction extends BasePanelAction {
  final TrendsPanel panel;

  public ConfigureTrendsAction(TrendsPanel trendsPanel) {
    panel = trendsPanel;
    setSmallIcon(IconCache.loadIcon("/gear.png"));
    setName("Configure trends");
  }

  public void openTrendsConfig(DefaultPopup context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }
    JComponent peer = getPeer();
    if (peer == null) {
      Asserts.fail();
    }
    panel.showTrendMenu(peer);
  }

  @Override
  public void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }
    // This cast throws ClassCastException for any context that is not a DefaultPopup.
    openTrendsConfig((DefaultPopup) context);
  }
}
