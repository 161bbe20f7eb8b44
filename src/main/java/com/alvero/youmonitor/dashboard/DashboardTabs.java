/*
 * Tab pane for the dashboard's sections that reports every tab as not closable.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.TabPane;

class DashboardTabs extends TabPane {
  final DashboardPanel2 dashboard;

  DashboardTabs(DashboardPanel2 outer) {
    this.dashboard = outer;
  }

  @Override
  public boolean isTabClosable(int index) {
    return (false);
  }
}
