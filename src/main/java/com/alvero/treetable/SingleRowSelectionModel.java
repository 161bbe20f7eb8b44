/*
 * Holds at most one selected tree path and serves it both by row index, through the list selection
 * interface, and by path, through the tree selection interface. A change arrives through
 * setSelectionPath, either directly or after selectRow asks the JTree to select a row's path. The
 * path is stored, resetRowSelection takes leadRow from the tree, list listeners learn of the row
 * change, and tree listeners then learn of the path change. selectedPath and leadRow are the
 * shared state, and leadRow is only ever set from the tree's row for selectedPath. While lockCount
 * is above zero, both updates are skipped.
 */
package com.alvero.treetable;

import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;

/**
 * Single-selection model that keeps one selected path and the row it maps to, and reports both as
 * list and tree selection. Interval calls are ignored or rejected.
 */
final class SingleRowSelectionModel extends AdjustableSelectionModel
{
	/**
	 * Maps paths to rows; every row index in this class comes from tree.getRowForPath or
	 * tree.getPathForRow.
	 */
	private final JTree tree;

	/**
	 * Told in reverse order of registration whenever leadRow changes; a listener added twice is
	 * told twice.
	 */
	private final ArrayList<ListSelectionListener> listSelectionListeners = new ArrayList<ListSelectionListener>();
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	/**
	 * Told in reverse order only when the selected path changes to one that is not equal to the
	 * old one.
	 */
	private final ArrayList<TreeSelectionListener> treeSelectionListeners = new ArrayList<TreeSelectionListener>();

	/**
	 * The single selected path, or null while none has been set.
	 */
	private TreePath selectedPath;
	private int leadRow;
	/**
	 * Only stored and returned; no row here is computed through it, because rows come from the
	 * tree instead.
	 */
	private RowMapper rowMapper;

	public SingleRowSelectionModel(JTree tree)
	{
		if (tree == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		this.tree = tree;
		// -1 means no row. Every index getter returns leadRow, so min, max, anchor and lead always
		// agree.
		this.leadRow = -1;
	}

	@Override
	public void selectRow(int index, boolean register, boolean valueAdjusting)
	{
		// Selection goes through the tree. An index with no path is ignored.
		final TreePath path = tree.getPathForRow(index);
		if (path != null)
			tree.setSelectionPath(path);
	}
	
	@Override
	public void addListSelectionListener(ListSelectionListener listener)
	{
		listSelectionListeners.add(listener);
	}

	public void removeListSelectionListener(ListSelectionListener listener)
	{
		listSelectionListeners.remove(listener);
	}

	/**
	 * The interval and index setters below that do not throw are no-ops, so list-side edits never
	 * change the selection; only paths do.
	 */
	@Override
	public void addSelectionInterval(int index0, int index1)
	{
	}

	@Override
	public void removeSelectionInterval(int index0, int index1)
	{
	}

	@Override
	public void clearSelection()
	{
	}

	@Override
	public int getAnchorSelectionIndex()
	{
		return leadRow;
	}

	@Override
	public int getLeadSelectionIndex()
	{
		return leadRow;
	}

	@Override
	public int getMaxSelectionIndex()
	{
		return leadRow;
	}

	@Override
	public int getMinSelectionIndex()
	{
		return leadRow;
	}

	@Override
	public int getSelectionMode()
	{
		return SINGLE_SELECTION;
	}

	@Override
	public boolean getValueIsAdjusting()
	{
		return false;
	}

	/**
	 * Row insertions and removals are not tracked by index; such callers get an exception, and
	 * rows are recomputed later by resetRowSelection.
	 */
	@Override
	public void insertIndexInterval(int index, int length, boolean before)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSelectedIndex(int index)
	{
		return leadRow == index;
	}

	@Override
	public boolean isSelectionEmpty()
	{
		return leadRow == -1;
	}

	@Override
	public void removeIndexInterval(int index0, int index1)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setAnchorSelectionIndex(int index)
	{
	}

	@Override
	public void setLeadSelectionIndex(int index)
	{
	}

	@Override
	public void setSelectionInterval(int index0, int index1)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setSelectionMode(int selectionMode)
	{
	}

	@Override
	public void setValueIsAdjusting(boolean valueIsAdjusting)
	{
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void addSelectionPath(TreePath path)
	{
		EdtCheck.check();
		if (path == null)
			return;
		// Adding replaces the current selection, since only one path is kept.
		setSelectionPath(path);
	}

	@Override
	public void addSelectionPaths(TreePath[] paths)
	{
		EdtCheck.check();
		if (paths == null)
			return;
		// Only the first path is kept; see setSelectionPaths.
		setSelectionPaths(paths);
	}

	@Override
	public void addTreeSelectionListener(TreeSelectionListener listener)
	{
		treeSelectionListeners.add(listener);
	}

	@Override
	public void removeTreeSelectionListener(TreeSelectionListener listener)
	{
		treeSelectionListeners.remove(listener);
	}

	@Override
	public TreePath getLeadSelectionPath()
	{
		return getSelectionPath();
	}

	@Override
	public int getLeadSelectionRow()
	{
		return leadRow;
	}

	@Override
	public int getMaxSelectionRow()
	{
		return leadRow;
	}

	@Override
	public int getMinSelectionRow()
	{
		return leadRow;
	}

	@Override
	public RowMapper getRowMapper()
	{
		return rowMapper;
	}

	@Override
	public int getSelectionCount()
	{
		// Counts the path, not the row, so a path with no visible row still gives 1 even while
		// isSelectionEmpty is true.
		return selectedPath != null ? 1 : 0;
	}

	@Override
	public TreePath getSelectionPath()
	{
		return selectedPath;
	}

	@Override
	public TreePath[] getSelectionPaths()
	{
		if (selectedPath != null)
			return new TreePath[] {selectedPath};
		// Returns null, not an empty array, when nothing is selected.
		return null;
	}

	@Override
	public int[] getSelectionRows()
	{
		// A row other than -1 without a path would break the rule that leadRow comes from
		// selectedPath, so that case is treated as a failure.
		if (leadRow != -1)
		{
			if (selectedPath == null)
				Asserts.fail();
			return new int[] {leadRow};
		}
		return null;
	}

	@Override
	public boolean isPathSelected(TreePath path)
	{
		// TreePath.equals compares the components, so an equal path built elsewhere also counts as
		// selected.
		if (selectedPath != null)
			return selectedPath.equals(path);
		// With nothing selected, only a null path counts as selected.
		return path == null;
	}

	@Override
	public boolean isRowSelected(int row)
	{
		return leadRow == row;
	}

	@Override
	public void removeSelectionPath(TreePath path)
	{
	}

	@Override
	public void removeSelectionPaths(TreePath[] paths)
	{
	}

	/**
	 * Recomputes the row of the selected path, for example after expansion changes, and tells list
	 * listeners the range between the old and new row. Skipped while an update is in progress.
	 */
	@Override
	public final void resetRowSelection()
	{
		// While locked, leadRow keeps its old value until a later call runs after the lock is
		// released.
		if (lockCount > 0)
			return;
		
		int oldLead = leadRow;

		// A path with no row gives -1, which isSelectionEmpty treats as empty.
		leadRow = tree.getRowForPath(selectedPath);
		// For example, a move from row 5 to row 2 reports the range 2 to 5. No event is sent when
		// the row is unchanged.
		if (leadRow != oldLead)
		{
			// When either row is -1, the reported range starts at -1.
			ListSelectionEvent e = new ListSelectionEvent(
				this,
				Math.min(oldLead, leadRow),
				Math.max(oldLead, leadRow),
				false);

			// Listeners are called in reverse order of registration.
			for (int i = listSelectionListeners.size() - 1; i >= 0; --i)
				listSelectionListeners.get(i).valueChanged(e);
		}
	}

	@Override
	public void setRowMapper(RowMapper rowMapper)
	{
		this.rowMapper = rowMapper;
	}

	@Override
	public void setSelectionPath(TreePath path)
	{
		// While locked, the path is not stored at all, so the request is dropped rather than
		// deferred.
		if (lockCount > 0)
			return;
		
		if (path != null)
		{
			// The row is recomputed even when the path is unchanged, since its row may have moved.
			boolean changed = !Objects.equals(selectedPath, path);
			if (changed)
			{
				// Kept for the event, which carries both the old and the new lead path.
				TreePath oldPath = selectedPath;
				selectedPath = path;
				// The row must be updated before tree listeners are told, so they read the new
				// row.
				resetRowSelection();

				// One path marked as added, together with the old and new lead paths.
				TreeSelectionEvent e =
					new TreeSelectionEvent(
						this,
						selectedPath,
						true,
						oldPath,
						selectedPath);

				for (int i = treeSelectionListeners.size() - 1; i >= 0; --i)
					treeSelectionListeners.get(i).valueChanged(e);
			}
			else
			{
				resetRowSelection();
			}
		}
		else
		{
			clearSelection();
		}
	}

	@Override
	public void setSelectionPaths(TreePath[] paths)
	{
		// Only the first path is used. A null or empty array goes through setSelectionPath(null).
		if (paths == null || paths.length == 0)
			setSelectionPath(null);
		else
			setSelectionPath(paths[0]);
	}
}
