/*
 * Lets a source supply the tooltip content for each mouse event.
 */
package com.alvero.n.tooltip;

import java.awt.event.MouseEvent;

public interface TooltipObjectProvider {
  Object getTooltipObject(MouseEvent event);
}
