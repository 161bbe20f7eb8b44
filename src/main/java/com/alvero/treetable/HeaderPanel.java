/*
 * Lays a row of horizontal scroll bars over a tree table, one per model column, each placed above
 * its view column. The bars are rebuilt whenever the table's "model" property changes. Moving a
 * bar asks the table to refresh the cell for that column at the bar's value. Sizing and layout
 * walk the table's column model and map each view column to its model index to find its bar.
 */
package com.alvero.treetable;

import com.alvero.ui.FastScrollBar;
import com.alvero.ui.laf.LafTheme;

import java.awt.Dimension;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
final class HeaderPanel extends JComponent
{
	final TreeTable table;

	FastScrollBar[] headers;

	public HeaderPanel(TreeTable table)
	{
		if (table == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		this.table = table;
		this.table.addPropertyChangeListener(
			e -> {
                if ("model".equals(e.getPropertyName()))
                    rebuildHeaders();
            });

		rebuildHeaders();
	}

	private void rebuildHeaders()
	{
		// Old bars are removed first, so a rebuild after a model change leaves no stale
		// components.
		removeAll();
		
		int columnCount = table.getDataModel().getColumnCount();
		
		headers = new FastScrollBar[columnCount];

		for (int i = columnCount - 1; i >= 0; --i)
		{
			final int columnIndex = i;
			headers[i] = new ColumnScrollIncrement(this, SwingConstants.HORIZONTAL, columnIndex);
			
			// Bars whose border is a combo popup border get the theme's scroll bar border instead.
			if (headers[i].getBorder() instanceof com.alvero.ui.laf.ComboPopupBorder)
				headers[i].setBorder(LafTheme.SCROLL_BAR.openBorder);
			
			add(headers[i]);
			
			BoundedRangeModel model = headers[i].getModel();

			// The lambda captures columnIndex and this bar's own model, so each bar refreshes only
			// its own column.
			model.addChangeListener(
				e -> table.refreshCell(columnIndex, model.getValue()));
		}

	}

	public final void setHeaderVisible(int index, boolean visible)
	{
		headers[index].setVisible(visible);
	}

	@Override
	public Dimension getPreferredSize()
	{
		int width = table.getPreferredSize().width;
		int height = 0;
		TableColumnModel colModel = table.getColumnModel();

		for (int i = colModel.getColumnCount() - 1; i >= 0; --i)
		{
			int index = colModel.getColumn(i).getModelIndex();
			// Height is the tallest preferred height among columns shown in the view; model
			// columns absent from the view are not counted.
			height = Math.max(height, headers[index].getPreferredSize().height);
		}

		return new Dimension(width, height);
	}

	@Override
	public void doLayout()
	{
		int left = 0;
		TableColumnModel columnModel = table.getColumnModel();

		// Walks the view order left to right, so the bars follow column reordering and resizing.
		// Each bar sits at the running x offset, with its column's width and its own preferred
		// height.
		for (int i = 0; i < columnModel.getColumnCount(); ++i)
		{
			TableColumn column = columnModel.getColumn(i);
			int width = column.getWidth();
			headers[column.getModelIndex()].setBounds(
				left,
				0,
				width,
				headers[column.getModelIndex()].getPreferredSize().height);

			left += width;
		}

	}
}
