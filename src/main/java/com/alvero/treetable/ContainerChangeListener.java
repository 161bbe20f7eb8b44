/*
 * Refreshes the parent's table whenever a component is added to or removed from the watched
 * container; a null event is rejected before any refresh.
 */
package com.alvero.treetable;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

class ContainerChangeListener implements ContainerListener
{
	final AbstractOverlay column;
	final TableTreeInstaller parent;

	public ContainerChangeListener(TableTreeInstaller parent, AbstractOverlay column)
	{
		this.parent = parent;
		this.column = column;
	}

	@Override
	public void componentAdded(ContainerEvent e)
	{
		if (e == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		parent.table.refresh();
	}

	@Override
	public void componentRemoved(ContainerEvent e)
	{
		if (e == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");
		parent.table.refresh();
	}
}
