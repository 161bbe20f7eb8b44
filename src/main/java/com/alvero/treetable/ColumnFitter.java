/*
 * Works out, once at construction, whether a scroll pane layout needs room for scroll bars and
 * which visible columns are narrower than the table wants. fitToSize recurses. When auto-resize is
 * off and the width falls short, it assumes a horizontal bar and refits with the height reduced by
 * that bar. When the height falls short, it assumes a vertical bar and refits with the width
 * reduced. Each of these happens once, guarded by its flag. Truncated columns are then marked.
 * Callers read the results from heightAdjusted, widthAdjusted and truncated.
 */
package com.alvero.treetable;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

final class ColumnFitter
{
	public ColumnFitter(TableScrollPaneLayout host, Dimension newSize, Dimension preferredSize, int hBarHeight, int vBarWidth)
	{
		this.host = host;
		// One flag per model column, hidden ones included, indexed by model column.
		truncated = new boolean[host.table.getDataModel().getColumnCount()];
		fitToSize(newSize, preferredSize, hBarHeight, vBarWidth);
	}
	
	public boolean heightAdjusted;

	public boolean widthAdjusted;

	public final boolean[] truncated;

	private boolean markTruncatedColumns()
	{
		boolean changed = false;

		FilteredTreeModel model = host.table.getDataModel();

		for (int i = truncated.length - 1; i >= 0; --i)
		{
			TableColumn column = model.getColumn(i).tableColumn;
			// A column counts as truncated only when it is visible, has a TableColumn, and is
			// narrower than getColumnWidth(i).
			boolean tr = host.table.isColumnVisible(i) && column != null && column.getWidth() < host.table.getColumnWidth(i);
			// changed ends true if any column is truncated now, not only if a flag flipped.
			changed |= (truncated[i] = tr);
		}

		return changed;
	}
	
	final TableScrollPaneLayout host;
	
	final boolean anyTruncated()
	{
		for (int i = truncated.length - 1; i >= 0; --i)
			if (truncated[i])
				return true;

		return false;
	}
	
	private void fitToSize(Dimension newSize, Dimension preferredSize, int hBarHeight, int vBarWidth)
	{
		if (newSize.width < preferredSize.width && !widthAdjusted && host.table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF)
		{
			widthAdjusted = true;
			Dimension newSize2 = new Dimension(newSize.width, newSize.height - hBarHeight);
			fitToSize(newSize2, preferredSize, hBarHeight, vBarWidth);
		}

		if (newSize.height < preferredSize.height && !heightAdjusted)
		{
			heightAdjusted = true;
			Dimension newSize2 = new Dimension(newSize.width - vBarWidth, newSize.height);
			fitToSize(newSize2, preferredSize, hBarHeight, vBarWidth);
		}

		// Runs only while no column is marked. If marking finds one, the height is reduced by the
		// bar and the size is refitted, and the nested call stops because anyTruncated is then
		// true.
		if (!anyTruncated()
		 && markTruncatedColumns())
		{
			Dimension newSize2 = new Dimension(newSize.width, newSize.height - hBarHeight);
			fitToSize(newSize2, preferredSize, hBarHeight, vBarWidth);
		}
	}
}
