/*
 * Time provider for the JUnit panel's tree table; it keeps a link to its panel and always reports
 * the list as plain.
 */
package com.alvero.youmonitor.events;

import com.alvero.youmonitor.dashboard.EventTimeProvider;
import com.alvero.youmonitor.dashboard.ProfileNode;

class AlwaysExpanded extends EventTimeProvider<ProfileNode> {

  final JUnitPanel panel;

  AlwaysExpanded(JUnitPanel panel) {
    this.panel = panel;
  }

  @Override
  public boolean isPlainList() {
    return true;
  }
}
