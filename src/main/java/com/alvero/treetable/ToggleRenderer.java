/*
 * Label used inside toggle row panels that keeps a link to its owning panel.
 */
package com.alvero.treetable;

import com.alvero.ui.CellKind;
import com.alvero.ui.ComponentBuilder;
import com.alvero.ui.RichLabel;
import com.alvero.ui.StyledColor;

class ToggleRenderer extends RichLabel
{
	final ToggleRowPanel owner;

	public ToggleRenderer(ToggleRowPanel owner, CellKind kind)
	{
		super(kind);

		this.owner = owner;
	}

	@Override
	public final ComponentBuilder setAction(String key, StyledColor cl)
	{
		if (key == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		if (cl == null)
			throw new IllegalArgumentException("Parameter 2 must not be null");

		// Before the base class stores the action, the color is swapped for its variant chosen by
		// hoverEnabled. Both arguments must be non-null.
		super.setAction(key, cl.variant(hoverEnabled));

		if (this == null)
			throw new IllegalStateException("Method must not return null");

		return this;
	}
}
