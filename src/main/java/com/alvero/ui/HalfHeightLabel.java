/*
 * A label whose preferred size is one pixel wide and half its text's normal height, recomputed in
 * updateUI so it follows look-and-feel font changes; FormBuilder uses it for small vertical gaps.
 */
package com.alvero.ui;

import java.awt.Dimension;

import javax.swing.JLabel;

class HalfHeightLabel extends JLabel {

  final FormBuilder builder;

  HalfHeightLabel(FormBuilder builder, String text) {
    super(text);
    this.builder = builder;
  }

  @Override
  public void updateUI() {
    super.updateUI();
    Dimension size = getPreferredSize();
    setPreferredSize(new Dimension(1, size.height / 2));
  }
}
