/*
 * Renders path-count combo items as "Shortest path" for 1 and "N shortest paths" otherwise, e.g.
 * "10 shortest paths"; zero or negative counts trip an assertion.
 */
package com.alvero.explorer.outgoing;

import com.alvero.ui.ListItemRenderer;
import com.alvero.util.Asserts;

final class ShortestPathRenderer extends ListItemRenderer {
  protected void renderValue(Integer count) {
    if (count == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    int value = count;
    if (value <= 0) Asserts.fail();

    String text;
    if (value == 1) {
      text = "Shortest path";
    } else {
      text = value + " shortest paths";
    }
    setText(text);
  }

  @Override
  protected void renderValue(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The combo box holds Integer items, so this cast matches its values.
    renderValue((Integer) value);
  }
}
