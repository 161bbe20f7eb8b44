package com.alvero.ui;

import com.alvero.prefs.SettingsListener;
import com.alvero.prefs.UiSettings;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * JPanel subclass listening to the settings and running the refresh timer while it is displayable.
 */
class HelpBarContainer extends JPanel {

  final HelpBar owner;
  final UiSettings events;
  private final SettingsListener listener;

  HelpBarContainer(HelpBar owner, LayoutManager layout, UiSettings uiEvents) {
    super(layout);
    this.owner = owner;
    this.events = uiEvents;
    this.listener = new HelpBarListener(owner);
  }

  /** Registers the settings listener and starts refresh timer. */
  @Override
  public final void addNotify() {
    // Pairs with removeNotify, so the settings listener and the timer live only while the panel is
    // displayable.
    super.addNotify();
    events.addListener(listener);
    owner.refreshTimer.start();
  }

  /** Stops refresh timer and unregisters the settings listener. */
  @Override
  public final void removeNotify() {
    // Without this the timer would keep refreshing a panel that is no longer displayed.
    owner.refreshTimer.stop();
    events.removeListener(listener);
    super.removeNotify();
  }
}
