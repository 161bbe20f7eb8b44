/*
 * Keeps the tree selection as an array of TreePaths, matched by their last path component, and
 * reports the same selection as a list selection over the JTree's rows. Each set, add or remove of
 * paths first records the previous min, max, anchor and lead rows, the previous paths and the lead
 * path. It then replaces the array, makes the first argument path the anchor and the last the
 * lead, and fires one list event and one tree event spanning old and new state. Rows come from the
 * tree or the row mapper, and without a mapper min, max and row lists report nothing. Index-based
 * list edits are ignored or throw, and selectRow turns row clicks into path calls.
 */
package com.alvero.treetable;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A {@link TreeSelectionModel} implementation which keeps the selection as tree paths and also reports it
 * as a list selection of the tree's rows.
 */
final class TreeRowSelectionModel extends AdjustableSelectionModel {
    /**
     * Initial value of selectionPaths; getSelectionPaths returns clones, never this array itself.
     */
    private static final TreePath[] EMPTY_PATHS = new TreePath[0];

    private final JTree tree;
    private final ArrayList<ListSelectionListener> listSelectionListeners;
    private final PropertyChangeSupport changeSupport;
    private final ArrayList<TreeSelectionListener> treeSelectionListeners;
    /**
     * Set only through setRowMapper; while null, rowsOf returns null and the row-based getters
     * report -1 or null.
     */
    private RowMapper rowMapper;
    /**
     * Anchor and lead are the first and last paths passed to the latest set, add or remove call,
     * not necessarily selected paths.
     */
    private TreePath anchorPath;
    private TreePath leadPath;
    /**
     * Never null and holds no null entries, as checked by Asserts.arrayFilled after every change.
     */
    private TreePath[] selectionPaths;

    public TreeRowSelectionModel(JTree tree) {
        this.tree = tree;
        listSelectionListeners = new ArrayList<>();
        changeSupport = new PropertyChangeSupport(this);
        treeSelectionListeners = new ArrayList<>();
        selectionPaths = EMPTY_PATHS;
    }

    @Override
    public void selectRow(int row, boolean toggle, boolean extend) {
        boolean inSelection = isRowSelected(row);
        if (extend) {
            addSelectionPaths(pathsInRange(getAnchorSelectionIndex(), row));
        } else {
            TreePath path = tree.getPathForRow(row);
            if (toggle) {
                if (inSelection) {
                    removeSelectionPath(path);
                } else {
                    addSelectionPath(path);
                }
            } else {
                setSelectionPath(path);
            }
        }
    }

    /**
     * Returns a new array without null entries, and an empty array for null input, e.g. [a, null,
     * b] gives [a, b].
     */
    private static TreePath[] withoutNulls(TreePath[] paths) {
        if (paths == null) {
            return EMPTY_PATHS;
        }
        ArrayList<TreePath> list = new ArrayList<>(paths.length);
        for (TreePath path : paths) {
            if (path != null) {
                list.add(path);
            }
        }
        return list.toArray(new TreePath[0]);
    }

    /**
     * Returns null without a mapper or paths; mapped rows may contain -1 for paths not shown as
     * rows, which callers skip.
     */
    private int[] rowsOf(TreePath[] paths) {
        if (rowMapper != null && paths != null) {
            return rowMapper.getRowsForPaths(paths);
        }
        return null;
    }

    /**
     * Both ends are included and the paths run from r1 toward r2, e.g. 5 to 2 gives rows 5, 4, 3,
     * 2. As addSelectionPaths takes the first as anchor and the last as lead, an extend keeps the
     * anchor and moves the lead. Rows without a path are skipped.
     */
    private TreePath[] pathsInRange(int r1, int r2) {
        ArrayList<TreePath> list = new ArrayList<>();
        if (r1 < r2) {
            for (int r = r1; r <= r2; r++) {
                TreePath path = tree.getPathForRow(r);
                if (path != null) {
                    list.add(path);
                }
            }
        } else {
            for (int r = r1; r >= r2; r--) {
                TreePath path = tree.getPathForRow(r);
                if (path != null) {
                    list.add(path);
                }
            }
        }
        return list.toArray(new TreePath[0]);
    }

    /**
     * Keeps all of a1 in order, then appends each a2 path whose last component equals none in a1.
     * Example: a1 = [x], a2 = [y, z] with z ending in x's node gives [x, y]. Duplicates within a1,
     * or among the appended a2 paths, are not removed.
     */
    private static TreePath[] mergePaths(TreePath[] a1, TreePath[] a2) {
        if (a1 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (a2 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        Asserts.arrayFilled(a1);
        Asserts.arrayFilled(a2);

        ArrayList<TreePath> list = new ArrayList<>(a1.length + a2.length);

        for (TreePath elem : a1) {
            list.add(elem);
        }

        outer:
        for (TreePath path : a2) {
            Object lastPart = path.getLastPathComponent();
            if (lastPart == null) {
                Asserts.fail();
            }
            for (TreePath existing : a1) {
                if (lastPart.equals(existing.getLastPathComponent())) {
                    continue outer;
                }
            }
            list.add(path);
        }

        return list.toArray(new TreePath[0]);
    }

    /**
     * Called after the fields are updated, so the current min and max are combined with the
     * previous indices passed in.
     */
    private void fireSelectionChanged(int prMinIndex, int prMaxIndex,
                                      int prAnchorIndex, int prLeadIndex, TreePath[] principalPaths,
                                      TreePath prLeadPath) {
        // List selection listeners
        int min = getMinSelectionIndex();
        min = Math.min(min, prMinIndex);
        min = Math.min(min, prAnchorIndex);
        min = Math.min(min, prLeadIndex);
        min = Math.max(min, 0);

        int max = getMaxSelectionIndex();
        max = Math.max(max, prMaxIndex);
        max = Math.max(max, prAnchorIndex);
        max = Math.max(max, prLeadIndex);
        // The upper end is capped at the tree's row count.
        max = Math.min(max, tree.getRowCount());

        ListSelectionEvent e1 = new ListSelectionEvent(this, min, max, false);

        // Listeners are called in reverse order of registration, as in the tree loop below.
        for (int i = listSelectionListeners.size() - 1; i >= 0; i--) {
            listSelectionListeners.get(i).valueChanged(e1);
        }

        // Tree selection listeners
        TreePath[] paths = mergePaths(principalPaths, selectionPaths);
        int n = paths.length;
        // Carries the lead path from before the change and the current one.
        TreeSelectionEvent e2 = new TreeSelectionEvent(this, paths, new boolean[n], prLeadPath, leadPath);

        for (int i = treeSelectionListeners.size() - 1; i >= 0; i--) {
            treeSelectionListeners.get(i).valueChanged(e2);
        }
    }

    @Override
    public void addListSelectionListener(ListSelectionListener listener) {
        EdtCheck.check();

        listSelectionListeners.add(listener);
    }

    @Override
    public void removeListSelectionListener(ListSelectionListener listener) {
        EdtCheck.check();
        listSelectionListeners.remove(listener);
    }

    /**
     * Index-based list changes do nothing here; the selection only changes through the path
     * methods or selectRow.
     */
    @Override
    public void addSelectionInterval(int index0, int index1) {
        // Ignored
    }

    @Override
    public void removeSelectionInterval(int index0, int index1) {
        // Ignored
    }

    @Override
    public void clearSelection() {
        // Ignored
    }

    @Override
    public int getAnchorSelectionIndex() {
        EdtCheck.check();
        // Row of the anchor path, as computed by the tree, including when no anchor is set.
        return tree.getRowForPath(anchorPath);
    }

    @Override
    public int getLeadSelectionIndex() {
        EdtCheck.check();
        return getLeadSelectionRow();
    }

    /**
     * Largest mapped row, skipping -1, e.g. rows [4, -1, 2] give 4; -1 when there is no mapper, no
     * selection or no mapped row.
     */
    @Override
    public int getMaxSelectionIndex() {
        EdtCheck.check();
        int[] rows = rowsOf(selectionPaths);
        if (rows != null) {
            int result = Integer.MIN_VALUE;
            for (int row : rows) {
                if (row != -1) {
                    result = Math.max(result, row);
                }
            }
            return (result != Integer.MIN_VALUE) ? result : -1;
        } else {
            return -1;
        }
    }

    /**
     * Smallest mapped row, skipping -1, e.g. rows [4, -1, 2] give 2; -1 in the same empty cases as
     * the maximum.
     */
    @Override
    public int getMinSelectionIndex() {
        EdtCheck.check();
        int[] rows = rowsOf(selectionPaths);
        if (rows != null && rows.length > 0) {
            int result = Integer.MAX_VALUE;
            for (int row : rows) {
                if (row != -1) {
                    result = Math.min(result, row);
                }
            }
            return (result != Integer.MAX_VALUE) ? result : -1;
        } else {
            return -1;
        }
    }

    @Override
    public int getSelectionMode() {
        // Fixed; setSelectionMode is ignored, so any mix of paths may be selected.
        return TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
    }

    @Override
    public boolean getValueIsAdjusting() {
        return false;
    }

    @Override
    public void insertIndexInterval(int index, int length, boolean before) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSelectedIndex(int index) {
        EdtCheck.check();
        return isRowSelected(index);
    }

    @Override
    public boolean isSelectionEmpty() {
        EdtCheck.check();
        // Counts paths, not rows, so a selected path with no visible row still makes this false.
        return selectionPaths.length == 0;
    }

    @Override
    public void removeIndexInterval(int index0, int index1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAnchorSelectionIndex(int index) {
        // Ignored
    }

    @Override
    public void setLeadSelectionIndex(int index) {
        // Ignored
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSelectionMode(int selectionModel) {
        // Ignored
    }

    @Override
    public void setValueIsAdjusting(boolean isAdjusting) {
        // Ignored
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        EdtCheck.check();
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        EdtCheck.check();
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addTreeSelectionListener(TreeSelectionListener listener) {
        EdtCheck.check();
        treeSelectionListeners.add(listener);
    }

    @Override
    public void removeTreeSelectionListener(TreeSelectionListener listener) {
        EdtCheck.check();
        treeSelectionListeners.remove(listener);
    }

    @Override
    public void addSelectionPath(TreePath path) {
        EdtCheck.check();
        if (path == null) {
            return;
        }
        addSelectionPaths(new TreePath[]{path});
    }

    @Override
    public void addSelectionPaths(TreePath[] paths) {
        EdtCheck.check();
        if (paths == null) {
            return;
        }
        Asserts.arrayFilled(paths);
        TreePath[] newArr = mergePaths(paths, selectionPaths);

        // Previous indices are computed from the current fields, so they must be read before
        // selectionPaths, anchor and lead change.
        int prMinIndex = getMinSelectionIndex();
        int prMaxIndex = getMaxSelectionIndex();
        int prAnchorIndex = getAnchorSelectionIndex();
        int prLeadIndex = getLeadSelectionIndex();

        TreePath[] prSel = selectionPaths;
        TreePath prLead = leadPath;

        selectionPaths = newArr;
        Asserts.arrayFilled(selectionPaths);

        // An empty argument leaves the selection as it is but clears anchor and lead, and still
        // fires events.
        anchorPath = paths.length > 0 ? paths[0] : null;
        leadPath = paths.length > 0 ? paths[paths.length - 1] : null;

        fireSelectionChanged(
                prMinIndex,
                prMaxIndex,
                prAnchorIndex,
                prLeadIndex,
                prSel,
                prLead
        );
    }

    @Override
    public TreePath getLeadSelectionPath() {
        EdtCheck.check();
        return leadPath;
    }

    @Override
    public int getLeadSelectionRow() {
        EdtCheck.check();
        return tree.getRowForPath(leadPath);
    }

    @Override
    public int getMaxSelectionRow() {
        EdtCheck.check();
        return getMaxSelectionIndex();
    }

    @Override
    public int getMinSelectionRow() {
        EdtCheck.check();
        return getMinSelectionIndex();
    }

    @Override
    public RowMapper getRowMapper() {
        EdtCheck.check();
        return rowMapper;
    }

    @Override
    public void setRowMapper(RowMapper newMapper) {
        EdtCheck.check();
        rowMapper = newMapper;
    }

    @Override
    public int getSelectionCount() {
        EdtCheck.check();
        return selectionPaths.length;
    }

    @Override
    public TreePath getSelectionPath() {
        EdtCheck.check();
        // The first stored path, which after addSelectionPaths is the first of the most recently
        // added paths.
        if (selectionPaths.length > 0) {
            return selectionPaths[0];
        } else {
            return null;
        }
    }

    @Override
    public TreePath[] getSelectionPaths() {
        EdtCheck.check();
        // A clone, so callers cannot change the stored selection.
        return selectionPaths.clone();
    }

    /**
     * Null without a mapper or with an empty selection; -1 rows are dropped, so the result can be
     * shorter than getSelectionCount.
     */
    @Override
    public int[] getSelectionRows() {
        EdtCheck.check();
        int[] rows = rowsOf(selectionPaths);
        if (rows != null && rows.length != 0) {
            IntArrayValue result = new IntArrayValue(rows.length);
            for (int row : rows) {
                if (row != -1) {
                    result.add(row);
                }
            }
            return result.toArray();
        } else {
            return null;
        }
    }

    @Override
    public boolean isPathSelected(TreePath path) {
        EdtCheck.check();
        if (path == null) {
            return false;
        }
        Object lastPart = path.getLastPathComponent();
        if (lastPart == null) { // unexpected situation
            Asserts.fail();
        }

        int n = selectionPaths.length;
        for (int i = n - 1; i >= 0; i--) {
            if (lastPart.equals(selectionPaths[i].getLastPathComponent())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isRowSelected(int row) {
        EdtCheck.check();
        // A row without a path gives null, which isPathSelected reports as unselected.
        TreePath path = tree.getPathForRow(row);
        return isPathSelected(path);
    }

    @Override
    public void removeSelectionPath(TreePath path) {
        EdtCheck.check();

        removeSelectionPaths(new TreePath[]{path});
    }

    @Override
    public void removeSelectionPaths(TreePath[] paths) {
        EdtCheck.check();

        TreePath[] args = withoutNulls(paths);
        ArrayList<TreePath> newArr = new ArrayList<>(selectionPaths.length);

        for (TreePath selectedPath : selectionPaths) {
            Object lastPart = selectedPath.getLastPathComponent();
            if (lastPart == null) {
                Asserts.fail();
            }

            boolean hasNode = false;
            for (TreePath inpPath : args) {
                if (lastPart.equals(inpPath.getLastPathComponent())) {
                    hasNode = true;
                    break;
                }
            }
            if (!hasNode) {
                newArr.add(selectedPath);
            }
        }

        int prMinIndex = getMinSelectionIndex();
        int prMaxIndex = getMaxSelectionIndex();
        int prAnchorIndex = getAnchorSelectionIndex();
        int prLeadIndex = getLeadSelectionIndex();

        TreePath[] prSel = selectionPaths;
        TreePath prLead = leadPath;

        selectionPaths = newArr.toArray(new TreePath[0]);
        Asserts.arrayFilled(selectionPaths);

        anchorPath = args.length > 0 ? args[0] : null;
        leadPath = args.length > 0 ? args[args.length - 1] : null;

        fireSelectionChanged(
                prMinIndex,
                prMaxIndex,
                prAnchorIndex,
                prLeadIndex,
                prSel,
                prLead
        );
    }

    @Override
    public void resetRowSelection() {
        EdtCheck.check();

        // Does nothing while lockCount is positive; otherwise it sends only a list event spanning
        // the current selection, anchor and lead rows, clamped as in fireSelectionChanged.
        if (lockCount > 0) {
            return;
        }

        int min = getMinSelectionIndex();
        min = Math.min(min, getAnchorSelectionIndex());
        min = Math.min(min, getLeadSelectionIndex());
        min = Math.max(min, 0);

        int max = getMaxSelectionIndex();
        max = Math.max(max, getAnchorSelectionIndex());
        max = Math.max(max, getLeadSelectionIndex());
        max = Math.min(max, tree.getRowCount());

        // List selection listeners
        ListSelectionEvent e1 = new ListSelectionEvent(this, min, max, false);

        for (int i = listSelectionListeners.size() - 1; i >= 0; i--) {
            listSelectionListeners.get(i).valueChanged(e1);
        }
    }

    @Override
    public void setSelectionPath(TreePath path) {
        EdtCheck.check();

        // A null path becomes a null array, which clears the selection.
        setSelectionPaths(path != null ? new TreePath[]{path} : null);
    }

    @Override
    public void setSelectionPaths(TreePath[] paths) {
        EdtCheck.check();

        TreePath[] newArr = withoutNulls(paths);

        int prMinIndex = getMinSelectionIndex();
        int prMaxIndex = getMaxSelectionIndex();
        int prAnchorIndex = getAnchorSelectionIndex();
        int prLeadIndex = getLeadSelectionIndex();

        TreePath[] prSel = selectionPaths;
        TreePath prLead = leadPath;

        selectionPaths = newArr;
        Asserts.arrayFilled(selectionPaths);

        anchorPath = newArr.length > 0 ? newArr[0] : null;
        leadPath = newArr.length > 0 ? newArr[newArr.length - 1] : null;

        fireSelectionChanged(
                prMinIndex,
                prMaxIndex,
                prAnchorIndex,
                prLeadIndex,
                prSel,
                prLead
        );
    }
}
