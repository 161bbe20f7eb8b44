/*
 * TabsPanel.addTab creates one of these per tab and attaches it to that tab's button; the three
 * final fields are set once in the constructor.
 */
package com.alvero.ui;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/* Selects the tab on a left click and runs the tab button's action on a middle click */
class TabMouseListener extends ClickDispatcher {
  final JComponent component;
  final SectionPanel tabButton;
  final TabsPanel tabsPanel;

  public TabMouseListener(TabsPanel tabsPanel, JComponent component, SectionPanel tabButton) {
    this.tabsPanel = tabsPanel;
    this.component = component;
    this.tabButton = tabButton;
  }

  @Override
  public void onLeftClick(MouseEvent event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    tabsPanel.select(component);
  }

  @Override
  public void onMiddleClick(MouseEvent event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The action receives a null event, and a null action makes the middle click do nothing.
    ActionListener action = tabButton.action;
    if (action != null) {
      action.actionPerformed(null);
    }
  }
}
