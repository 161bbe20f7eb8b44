/*
 * Tab layout for ThemedTabbedPaneUI. It keeps the basic layout but leaves the selected tab the
 * same size as the others.
 */
package com.alvero.ui.laf;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class ThemedTabbedPaneLayout extends BasicTabbedPaneUI.TabbedPaneLayout {
  final ThemedTabbedPaneUI owner;

  public ThemedTabbedPaneLayout(ThemedTabbedPaneUI owner) {
    // TabbedPaneLayout is an inner class of BasicTabbedPaneUI, so it must be bound to the owner UI
    // instance.
    owner.super();
    this.owner = owner;
  }

  @Override
  protected void padSelectedTab(int tabPlacement, int selectedIndex) {
    // do not pad the selected tab
  }
}
