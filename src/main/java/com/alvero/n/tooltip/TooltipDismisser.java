/*
 * Hides the owning tooltip manager's popup whenever the watched component reports becoming visible
 * or hidden.
 */
package com.alvero.n.tooltip;

import com.alvero.ui.VisibilityListener;

class TooltipDismisser extends VisibilityListener {
	final TooltipManager owner;

	TooltipDismisser(TooltipManager owner) {
		this.owner = owner;
	}

	@Override
	protected void onVisible() {
		owner.hideTooltip();
	}

	@Override
	protected void onHide() {
		owner.hideTooltip();
	}
}
