/*
 * Default font render context tied to its label, used when measuring preferred size.
 */
package com.alvero.n.notification;

import java.awt.font.FontRenderContext;

class LabelMeasureContext extends FontRenderContext {
  final BaselineLabel label;

  LabelMeasureContext(BaselineLabel label) {
    this.label = label;
  }
}
