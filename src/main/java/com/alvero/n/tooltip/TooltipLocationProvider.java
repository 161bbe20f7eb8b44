/*
 * Lets a source give the tooltip point for each mouse event.
 */
package com.alvero.n.tooltip;

import java.awt.Point;
import java.awt.event.MouseEvent;

public interface TooltipLocationProvider {
  Point getTooltipLocation(MouseEvent event);
}
