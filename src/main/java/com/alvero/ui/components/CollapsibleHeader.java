/*
 * Panel with a BorderLayout: a flat, unfocusable × button in the east and a replaceable label in
 * the center. The button runs whatever Runnable setOnCollapse last stored, so the callback may be
 * set or changed after construction.
 */
package com.alvero.ui.components;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Header line above a view: a description label and a close button that runs the collapse
 * callback.
 */
public final class CollapsibleHeader extends JPanel {
  private final JButton closeButton = new JButton("\u00d7");
  private JLabel label;
  private Runnable onCollapse;

  public CollapsibleHeader() {
    super(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 2));
    closeButton.setBorderPainted(false);
    closeButton.setContentAreaFilled(false);
    closeButton.setFocusable(false);
    closeButton.setToolTipText("Hide");
    closeButton.addActionListener(e -> {
      // With no callback set, a click does nothing.
      if (onCollapse != null) {
        onCollapse.run();
      }
    });
    add(closeButton, BorderLayout.EAST);
  }

  public void setLabel(JLabel label) {
    // Removing the old label first leaves only one label in the center.
    if (this.label != null) {
      remove(this.label);
    }
    this.label = label;
    add(label, BorderLayout.CENTER);
  }

  public void setOnCollapse(Runnable onCollapse) {
    this.onCollapse = onCollapse;
  }
}
