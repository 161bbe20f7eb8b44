/*
 * Refreshes the parent's table when columns are added or removed and when margins change. On a
 * move it refreshes only when the moved column is the one at the overlay's offset. Selection
 * changes are ignored.
 */
package com.alvero.treetable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;

class ColumnModelListener implements TableColumnModelListener
{
	final AbstractOverlay column;
	final TableColumnModel columnModel;
	final TableTreeInstaller parent;

	public ColumnModelListener(TableTreeInstaller parent, AbstractOverlay column, TableColumnModel columnModel)
	{
		this.parent = parent;
		this.column = column;
		this.columnModel = columnModel;
	}

	@Override
	public void columnAdded(TableColumnModelEvent e)
	{
		parent.table.refresh();
	}
	
	@Override
	public void columnRemoved(TableColumnModelEvent e)
	{
		parent.table.refresh();
	}

	@Override
	public void columnMoved(TableColumnModelEvent e)
	{
		if (e == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		int fromIndex = e.getFromIndex();
		// getFromIndex is a view index, so it is mapped to the column's model index before being
		// compared. parent.table must be an AbstractOverlay or the cast throws.
		if(columnModel.getColumn(fromIndex).getModelIndex() != ((AbstractOverlay) parent.table).offset)
			return;
		
		parent.table.refresh();
	}

	@Override
	public void columnMarginChanged(ChangeEvent e)
	{
		parent.table.refresh();
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e)
	{
	}
}
