/*
 * Spacer label one pixel high and indent line heights wide; its minimum equals its preferred size,
 * so layouts keep the full indent.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.Spacing;

import java.awt.Dimension;

import javax.swing.JLabel;

class IndentLabel extends JLabel {
  private final int indent;

  public IndentLabel(final int indent) {
    this.indent = indent;
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(indent * Spacing.lineHeight.pixels, 1);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
}
