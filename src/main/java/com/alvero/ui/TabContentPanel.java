package com.alvero.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The content area of the main frame's tabs: it holds the content of every tab, each filling the
 * whole area; TabsPanel.select shows the selected one and hides the others.
 */
final class TabContentPanel extends JPanel {
  private final TabsPanel owner;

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

  /** The size the selected tab asks for. */
  @Override
  public Dimension getPreferredSize() {
    Component selected = owner.getSelected();
    return selected != null ? selected.getPreferredSize() : super.getPreferredSize();
  }
}
