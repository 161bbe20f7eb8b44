/*
 * Records a row and its ancestors as RowInfo entries, root first, by following parent links up
 * from the row and then reversing the list. path starts null and is filled in later by the owner
 * once the row is located again.
 */
package com.alvero.treetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

final class PathSnapshot
{
	private final ArrayList<RowInfo> cellChain;
	final SelectionRestorer owner;
	public TreePath path;

	public PathSnapshot(SelectionRestorer owner, Object rowObj)
	{
		if (rowObj == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		this.owner = owner;

		FilteredTreeModel model = owner.table.getDataModel();
		ArrayList<RowInfo> infos = new ArrayList<RowInfo>();
		Object obj = rowObj;

		while (obj != null)
		{
			// Each level asks the owner for its sibling index and its pixel position, so every
			// ancestor is looked up as a table row.
			infos.add(owner.isValueExpanded(obj));
			obj = model.getParent(obj);
		}

		Collections.reverse(infos);
		cellChain = infos;
	}

	public List<? extends RowInfo> getCellChain()
	{
		return cellChain;
	}
}
