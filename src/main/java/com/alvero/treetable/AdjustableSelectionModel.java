/*
 * Abstract selection model serving both list selection and tree selection, with a nestable lock
 * counter that begin and end calls raise and lower.
 */
package com.alvero.treetable;

import javax.swing.ListSelectionModel;
import javax.swing.tree.TreeSelectionModel;

abstract class AdjustableSelectionModel implements ListSelectionModel, TreeSelectionModel
{
	// While positive, selection changes are ignored
	protected int lockCount;
	
	public void beginUpdate()
	{
		++lockCount;
	}
	
	/**
	 * Each call must pair with an earlier beginUpdate, so that nested updates unwind back to zero.
	 */
	public void endUpdate()
	{
		--lockCount;
	}
	
	public abstract void selectRow(int index, boolean register, boolean valueAdjusting);
}
