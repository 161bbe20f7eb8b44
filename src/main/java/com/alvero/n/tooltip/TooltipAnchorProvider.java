/*
 * Lets a source pick the tooltip anchor for each mouse event.
 */
package com.alvero.n.tooltip;

import java.awt.event.MouseEvent;

public interface TooltipAnchorProvider {
  TooltipAnchor getTooltipAnchor(MouseEvent event);
}
