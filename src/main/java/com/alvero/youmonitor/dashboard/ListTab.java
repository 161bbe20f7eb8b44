/*
 * Sidebar list item that keeps its content source in the TrendSourceItem superclass, which
 * DashboardPanel2.showEvent reads. Its content is a TabbedContentPanel built from its data and the
 * shared detail views, with a split ratio of 0.65.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.views.TabContentSource;
import com.alvero.views.TabbedContentPanel;

import java.util.List;

import javax.swing.JComponent;

class ListTab extends TrendSourceItem {
  final TabContentSource data;
  final List items;
  final DashboardPanel2 dashboard;

  public ListTab(DashboardPanel2 outer, String name, TabContentSource contentSource, TabContentSource data, List items) {
    super(name, contentSource);
    this.dashboard = outer;
    this.data = data;
    this.items = items;
  }

  @Override
  public JComponent createContent() {
    TabbedContentPanel panel = new TabbedContentPanel(this.data, this.items);
    panel.setSplitRatio(0.65D);

    JComponent result = panel.getComponent();
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return (result);
  }
}
