/*
 * Refreshes the overlay whenever its host table is hidden or shown.
 */
package com.alvero.treetable;

import com.alvero.ui.VisibilityListener;

final class TableChangeNotifier extends VisibilityListener
{
	final AbstractOverlay column;
	
	public TableChangeNotifier(AbstractOverlay column)
	{
		super(column.host.getTable());

		this.column = column;
	}

	@Override
	protected void onHide()
	{
		column.refresh();
	}

	@Override
	protected void onShow()
	{
		column.refresh();
	}
}
