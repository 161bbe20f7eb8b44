/*
 * Default font render context tied to its label, used while painting.
 */
package com.alvero.n.notification;

import java.awt.font.FontRenderContext;

class LabelPaintContext extends FontRenderContext {
  final BaselineLabel label;

  LabelPaintContext(BaselineLabel label) {
    this.label = label;
  }
}
