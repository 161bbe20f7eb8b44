/*
 * Forwards each settings change to HelpBar.refresh, so hiding or showing takes effect without
 * waiting for the timer.
 */
package com.alvero.ui;

import com.alvero.prefs.SettingsListener;

class HelpBarListener implements SettingsListener {

  final HelpBar helpBar;

  HelpBarListener(HelpBar helpBar) {
    this.helpBar = helpBar;
  }

  @Override
  public void onChanged() {
    helpBar.refresh();
  }
}
