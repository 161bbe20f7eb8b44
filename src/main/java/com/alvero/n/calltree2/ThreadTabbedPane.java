/*
 * Tab pane holding the detail CallTreePanels; isTabClosable returns false for every tab.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.TabPane;

class ThreadTabbedPane extends TabPane {

  final CallTreePanel panel;

  ThreadTabbedPane(CallTreePanel panel) {
    this.panel = panel;
  }

  @Override
  public boolean isTabClosable(int tabIndex) {
    return false;
  }
}
