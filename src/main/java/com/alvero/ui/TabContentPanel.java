/*
 * Null-layout panel that gives every child its full area in doLayout and reports the selected
 * tab's preferred size as its own, so the container sizes itself to the visible tab.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The content area of the tabs panel: every tab's component fills it, and only the selected one
 * is visible.
 */
final class TabContentPanel extends JPanel {
  final TabsPanel owner;

  TabContentPanel(TabsPanel owner) {
    super(null);
    this.owner = owner;
  }

  @Override
  public void doLayout() {
    for (Component c : getComponents()) {
      c.setBounds(0, 0, getWidth(), getHeight());
    }
  }

  @Override
  public Dimension getPreferredSize() {
    JComponent selected = owner.getSelected();
    // With no tab selected, the default JPanel preferred size applies.
    return selected != null ? selected.getPreferredSize() : super.getPreferredSize();
  }
}
