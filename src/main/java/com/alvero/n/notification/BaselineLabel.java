/*
 * Draws one line of text itself, so the text's glyph bounds, not the font's ascent and descent,
 * decide the label's height and vertical placement; NotificationLayout uses it for the large "i"
 * icon letter.
 */
package com.alvero.n.notification;

import com.alvero.util.Assertions;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.font.TextLayout;

import javax.swing.JLabel;

class BaselineLabel extends JLabel {
  final NotificationLayout owner;

  BaselineLabel(NotificationLayout owner, String text) {
    super(text);
    this.owner = owner;
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setFont(getFont());
    g.setColor(getForeground());
    // Holds the glyph-bounds height, not a baseline offset; e.g. a 40-pixel-tall label with
    // 30-pixel glyphs gets a 5-pixel margin and draws at y 35.
    int baseline = Assertions.toInt(new TextLayout(getText(), getFont(), new LabelPaintContext(this)).getBounds().getHeight());
    int topMargin = (getHeight() - baseline) / 2;
    int top = baseline + topMargin;

    // Center the glyph bounds vertically
    g.drawString(getText(), 0, top);
  }

  @Override
  public Dimension getPreferredSize() {
    TextLayout layout = new TextLayout(getText(), getFont(), new LabelMeasureContext(this));

    // Height of the glyph bounds plus 2 pixels above and below
    Dimension d = super.getPreferredSize();
    // Glyph heights round to nearest, e.g. 29.6 becomes 30, so the preferred height is 34.
    d.height = (int) (layout.getBounds().getHeight() + 0.5) + 2 + 2;
    return d;
  }
}
