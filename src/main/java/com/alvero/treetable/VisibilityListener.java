/*
 * Component listener that refreshes the parent's table each time the watched component is hidden
 * or shown.
 */
package com.alvero.treetable;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class VisibilityListener extends ComponentAdapter
{
	final AbstractOverlay column;

	final TableTreeInstaller parent;

	VisibilityListener(TableTreeInstaller parent, AbstractOverlay column)
	{
		this.parent = parent;
		this.column = column;
	}

	@Override
	public void componentHidden(ComponentEvent ce)
	{
		parent.table.refresh();
	}

	@Override
	public void componentShown(ComponentEvent ce)
	{
		parent.table.refresh();
	}
}
