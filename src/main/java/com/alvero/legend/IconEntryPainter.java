/*
 * Renders a LabeledIcon list entry as its icon, small spacing and its text as the title.
 */
package com.alvero.legend;

import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.Spacing;

final class IconEntryPainter extends ListItemRenderer {
  IconEntryPainter() {}

  protected void render(LabeledIcon entry) {
    if (entry == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.setIcon(entry.icon);
    this.setPosition(Spacing.small);
    this.setTitle(entry.text);
  }

  @Override
  protected void renderValue(Object value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Any value that is not a LabeledIcon fails here with a ClassCastException.
    this.render((LabeledIcon) value);
  }
}
