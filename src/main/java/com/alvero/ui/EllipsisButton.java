/*
 * Non-focusable "..." button drawn as a square whose side is the preferred height of its anchor
 * component. Its font is re-derived from the look-and-feel button font on every UI update, so it
 * follows look-and-feel changes.
 */
package com.alvero.ui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

final class EllipsisButton
extends JButton {
  private final JComponent anchor;

  public EllipsisButton(JComponent jComponent) {
    super("...");
    if (jComponent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.anchor = jComponent;
    this.setFocusable(false);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    Font font = UIManager.getFont("Button.font");
    this.setFont(Fonts.deriveStyled(font, new FlagSet().withFirstFalse().minus(1)));
  }

  // a square as high as the anchor component
  @Override
  public Dimension getPreferredSize() {
    int n = this.anchor.getPreferredSize().height;
    return new Dimension(n, n);
  }

  @Override
  public Dimension getMinimumSize() {
    // Returning the preferred size keeps layouts from squeezing the button below its square.
    return this.getPreferredSize();
  }
}
