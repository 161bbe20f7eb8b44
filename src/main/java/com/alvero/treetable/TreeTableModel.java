/*
 * Presents the visible rows of a tree as a table. The row count is the tree's row count, and every
 * cell in a row yields the same row object, which is obtained from the FilteredTreeModel by the
 * row's tree path and cached in rows. The expansion and tree model listeners added in the
 * constructor call fireTableDataChanged, which stops editing and empties the cache before
 * notifying listeners. Column names, editability and writes are delegated to the FilteredTreeModel
 * together with the loaded row object.
 */
package com.alvero.treetable;

import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;


final class TreeTableModel<T> extends AbstractTableModel {
    final TreeTable<T> table;
    final FilteredTreeModel<T> columns;
    final ReadOnlyTree tree;
    private final TreeExpansionListener expansionListener;
    // Row objects are loaded lazily; a null entry means the row is not loaded yet.
    final ArrayList<T> rows = new ArrayList<T>(1024);


    public TreeTableModel(TreeTable<T> table, FilteredTreeModel<T> columns) {
        super();
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (columns == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.table = table;
        this.columns = columns;
        tree = table.tree;
        expansionListener = new TreeExpansionRefresher(this);
        tree.addTreeExpansionListener(expansionListener);

        final TreeModel model = tree.getModel();
        // Only a TreeModelAdapter can take the refresher; any other tree model makes construction
        // fail with UnexpectedValueException.
        if (model instanceof TreeModelAdapter) {
            ((TreeModelAdapter) model).addTreeModelListener(new TreeModelRefresher(this));
        }
        else {
            throw new UnexpectedValueException(model);
        }
    }

    /**
     * Removes only the expansion listener registered in the constructor.
     */
    public final void detach() {
        tree.removeTreeExpansionListener(expansionListener);
    }

    @Override
    public final void fireTableDataChanged() {

        // Any edit is stopped first so that an editor does not keep a row object whose index is
        // about to change. The cache is filled with nulls rather than shrunk, so indices stay in
        // range and each row reloads on its next access.
        table.editingStopped(null);
        Collections.fill(rows, null);
        super.fireTableDataChanged();
    }


    @Override
    public int getColumnCount() {
        return columns.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return columns.getColumn(column).name;
    }


    @Override
    public int getRowCount() {
        return tree.getRowCount();
    }

    /**
     * Pads the list with nulls: with 3 entries, loadRow(5) grows it to 6.
     */
    private void ensureSize(int size) {
        while (rows.size() < size) rows.add(null);
    }

    private T loadRow(int rowIndex) {
        ensureSize(rowIndex + 1);

        Object row = rows.get(rowIndex);
        if (row == null) {
            // A cache miss costs a tree path lookup and a FilteredTreeModel call; later reads of
            // the same row reuse the cached object until the next data change.
            final TreePath path = tree.getPathForRow(rowIndex);
            row = columns.getObject(path);
            if (row == null) {
                Asserts.fail();
            }
            rows.set(rowIndex, (T) row);
        }


        final T result = (T) row;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    public Object getValueAt(int rowIndex, int colIndex) {
        // The column index is not used; the whole row object is returned for every column.
        return loadRow(rowIndex);
    }


    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        // The && skips loading the row when the column has no renderer.
        return columns.getColumn(colIndex).renderer != null && columns.isCellEditable(loadRow(rowIndex), colIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        columns.setValueAt(loadRow(rowIndex), colIndex, value);
    }
}
