/*
 * Each selected value, plus the row at the top-left of the view, becomes a PathSnapshot holding
 * the value, child index, pixel offset and visible height for every level. restore resolves each
 * snapshot to a current TreePath, searching only expanded branches once the model is ready, and
 * falls back to a nearby sibling when the exact node is gone. It then sets the tree selection,
 * validates the root, and scrolls so the chosen row returns to its old offset. The object must be
 * constructed before the change and restored after it.
 */
package com.alvero.treetable;

import com.alvero.ui.SwingUtils;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Captures the selected rows and the top visible row before the tree changes, then reselects and
 * scrolls back to them in restore.
 */
final class SelectionRestorer<T>
{
	/**
	 * Raw list of PathSnapshot, one per selected value, in selection order.
	 */
	private final ArrayList snapshots;
	private final PathSnapshot anchorSnapshot;
	TreeTable<T> table;
	private final Rectangle visibleRect;
	private final int initialRowCount;

	public SelectionRestorer(TreeTable<T> table)
	{
		if (table == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		snapshots = new ArrayList();
		this.table = table;
		// The visible area and the row count are captured before the change and serve as the
		// reference point during restore.
		visibleRect = this.table.getVisibleRect();
		initialRowCount = this.table.getRowCount();
		
		for (Object o : this.table.getSelectedValues())
			snapshots.add(new PathSnapshot(this, o));
		
		// Anchor for scrolling; null when the table is empty or no row lies at the top-left of the
		// view.
		anchorSnapshot = canStartDrag();
	}

	private TreePath findPathForValue(Object value)
	{
		if (value == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		Object[] roots = table.getDataModel().getRootNodes();

		for (Object root : roots)
		{
			TreePath path = findPathUnder((T) root, value);
			if (path != null)
				return path;
		}

		return null;
	}

	private TreePath findPathUnder(T startNode, Object value)
	{
		if (startNode == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		if (value == null)
			throw new IllegalArgumentException("Parameter 2 must not be null");

		FilteredTreeModel model = table.getDataModel();

		// Compares the model's path component for the node, not the node object, so a node matches
		// by the value the model derives from it.
		if (value.equals(model.toPathComponent(startNode)))
			return model.getPath(startNode);

		// Once the model is ready, collapsed branches are skipped; the first match in depth-first
		// order wins.
		if (model.isReady())
		{
			TreePath tp = model.getPath(startNode);
			if (!table.isPathExpanded(tp))
				return null;
		}

		Object[] kids = model.getChildren(startNode);

		for (Object child : kids)
		{
			TreePath path = findPathUnder((T) child, value);

			if (path != null)
				return path;
		}

		return null;
	}
	
	private PathSnapshot canStartDrag()
	{
		if (table.getRowCount() == 0)
			return null;

		int row = table.rowAtPoint(visibleRect.getLocation());
		if (row < 0)
			return null;
		
		Object value = table.getRowValue(row);
		if (value == null)
			Asserts.fail();
		
		return new PathSnapshot(this, value);
	}
	
	public void restore()
	{
		ArrayList<TreePath> paths = new ArrayList<TreePath>();

		for (Object o : snapshots)
		{
			PathSnapshot pathSnapshot = (PathSnapshot) o;
			restorePath(pathSnapshot);
			TreePath path = pathSnapshot.path;

			if (path != null)
				paths.add(path);
		}

		if (anchorSnapshot != null)
			restorePath(anchorSnapshot);

		// Select the first row if the table was empty before or the selection could not be restored.
		int rowCount = table.getRowCount();

		// Example: three selected snapshots all unresolved while ten rows now exist gives row 0
		// selected; the same happens when the table had zero rows before and has rows now.
		if (   (initialRowCount == 0 && rowCount > 0)
            || (!snapshots.isEmpty() && paths.isEmpty() && rowCount > 0))
		{
			paths.add(table.getPathForRow(0));
		}

		table.getNodeSelectionModel().setSelectionPaths(paths.toArray(new TreePath[0]));

		SwingUtils.validateRootIfInvalid(table);

		// Scrolling comes after validation, so row rectangles reflect the new layout.
		Rectangle scrollTo = canToggleOnClick();
		table.scrollRectToVisible(scrollTo);
	}

	private void restorePath(PathSnapshot pathSnapshot)
	{
		if (pathSnapshot == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		// With no selection snapshots, the anchor snapshot is also left unresolved, and scrolling
		// falls back to the saved visible area.
		if (snapshots.isEmpty())
			return;

		FilteredTreeModel model = table.getDataModel();
		Object[] siblings = model.getRootNodes();
		List<? extends RowInfo> kids = pathSnapshot.getCellChain();
		int lastIndex = kids.size() - 1;

		// Walks the chain from the row itself up toward the root and stops at the deepest level
		// whose value is found again.
		for (int i = lastIndex; i >= 0; --i)
		{
			RowInfo info = (RowInfo) kids.get(i);
			TreePath path = findPathForValue(info.value);

			if (path != null)
			{
				// When an ancestor is found instead of the row, the path is extended to that
				// ancestor's child at the next level's old child index, clamped to the last child.
				// Example: old index 5 with 3 children picks index 2.
				if (i < lastIndex)
				{
					Object objFromPath = model.getObject(path);
					Object[] pathKids = model.getChildren(objFromPath);

					if (pathKids.length > 0)
					{
						int childIndex = ((RowInfo) kids.get(i + 1)).childIndex;
						int numPathKids = pathKids.length;
						path = path.pathByAddingChild(
							pathKids[Math.min(childIndex, numPathKids - 1)]);
					}
				}
				
				pathSnapshot.path = path;
				break;
			}
		}

		// If nothing matched, picks the root at the root entry's child index of the first
		// selection snapshot, clamped to the last root.
		if (pathSnapshot.path == null)
		{
			RowInfo info = (RowInfo) ((PathSnapshot) snapshots.get(0)).getCellChain().get(0);

			if (siblings.length > 0)
				pathSnapshot.path = 
					model.getPath(
						siblings[Math.min(
							info.childIndex,
							siblings.length - 1)]);
		}
	}
	
	/**
	 * Scroll target of the visible height whose top places the row at its old offset, clamped
	 * between 0 and the preferred height minus the visible height. Example: row y 400, offset 100,
	 * preferred height 1000, visible height 300 gives top 300.
	 */
	private Rectangle rowRectFor(final int row, final RowInfo info)
	{
		if (info == null)
			throw new IllegalArgumentException("Parameter 2 must not be null");

		if (row < 0)
			Asserts.fail();

		Rectangle rowRect = table.getCellRect(row, 0, true);

		int visibleRectHeight = table.getVisibleRect().height;
        //noinspection SuspiciousNameCombination
        int minY = Math.min(
			Math.max(
				0, rowRect.y - info.offset),
			table.getPreferredSize().height - visibleRectHeight);
		
		Rectangle rect = new Rectangle(0, minY, 0, visibleRectHeight);
		
		if (rect == null)
			throw new IllegalStateException("Method must not return null");

		return rect;
	}
	
	
	/**
	 * Picks the scroll target: the first selected snapshot that resolved and was partly visible
	 * before, otherwise the anchor row, otherwise the saved visible area.
	 */
	private Rectangle canToggleOnClick()
	{
		for (int i = 0, n = snapshots.size(); i < n; ++i)
		{
			PathSnapshot pathSnapshot = (PathSnapshot) snapshots.get(i);
			List<? extends RowInfo> kids = pathSnapshot.getCellChain();
			RowInfo lastInfo = (RowInfo) kids.get(kids.size() - 1);
			
			// height is the visible pixel overlap recorded at capture time, so selected rows that
			// were scrolled out of view are skipped.
			if (lastInfo.height > 0 && pathSnapshot.path != null)
			{
				int row = table.getRowForPath(pathSnapshot.path);
				
				if (row < 0)
					Asserts.fail();

				Rectangle valueRect = rowRectFor(row, lastInfo);
				if (valueRect != null)
					return valueRect;
			}
		}
		
		if (anchorSnapshot != null && anchorSnapshot.path != null)
		{
			int row = table.getRowForPath(anchorSnapshot.path);
			
			if (row < 0)
				Asserts.fail();
		
			List<? extends RowInfo> kids = anchorSnapshot.getCellChain();
			Rectangle valueRect = rowRectFor(row, (RowInfo) kids.get(kids.size() - 1));
			
			if (valueRect != null)
				return valueRect;
		}
		
		if (visibleRect != null)
			return visibleRect;
		
		throw new IllegalStateException("Method must not return null");
	}
	
	/**
	 * Builds a RowInfo holding the value's path component, its index among its siblings, its row's
	 * y offset from the captured visible top, and how many of its pixels were visible. Example: a
	 * 20-pixel row at y 250 with a visible area from y 200 to 300 gives offset 50 and height 20.
	 */
	final RowInfo isValueExpanded(T rowObj)
	{
		if (rowObj == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		FilteredTreeModel model = table.getDataModel();
		Object value = model.toPathComponent(rowObj);
		Object[] siblings = model.getSiblings(rowObj);
		int childIndex = ArrayUtil.indexOf(siblings, rowObj);
		if (childIndex < 0)
			Asserts.fail();
		TreePath path = model.getPath(rowObj);
		int row = table.getRowForPath(path);
		
		if (row < 0)
			Asserts.fail();
		
		Rectangle rowRect = table.getCellRect(row, 0, true);
		int offset = rowRect.y - visibleRect.y;
		int height = rowRect.intersection(visibleRect).height;
		RowInfo row2 = new RowInfo(value, childIndex, offset, height);
		
		if (row2 == null)
			throw new IllegalStateException("Method must not return null");

		return row2;
	}
}
