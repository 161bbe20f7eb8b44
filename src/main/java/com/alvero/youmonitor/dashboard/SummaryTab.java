/*
 * Sidebar item that delegates its content to a SummaryPanel, calling createComponent on every
 * createContent call; a null result raises IllegalStateException.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.n.sidebar.NamedItem;

import javax.swing.JComponent;

class SummaryTab extends NamedItem {
  final SummaryPanel contentSource;
  final DashboardPanel2 dashboard;

  public SummaryTab(DashboardPanel2 outer, String name, SummaryPanel contentSource) {
    super(name);
    this.dashboard = outer;
    this.contentSource = contentSource;
  }

  @Override
  public JComponent createContent() {
    JComponent result = this.contentSource.createComponent();
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return (result);
  }
}
