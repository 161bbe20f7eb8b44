/*
 * Tree model for the clear-tables list: a flat list of table names taken from the owning dialog,
 * shown in one Name column that sorts case-insensitively and is drawn by RecordingStatusRenderer.
 */
package com.alvero.n.calltree2;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.ArrayUtil;

import java.util.ArrayList;

public final class TableColumnModel2 extends FilteredTreeModel {
    final ClearTablesDialog owner;

    public TableColumnModel2(ClearTablesDialog clearTablesDialog) {
        // Starts from an empty root array; getRoots supplies the real names from the dialog.
        super(ArrayUtil.EMPTY_OBJECT_ARRAY);
        this.owner = clearTablesDialog;

        ArrayList<ColumnDefinition<?>> descriptors = new ArrayList<>();
        descriptors.add(new ColumnDefinition<>("Name", String.CASE_INSENSITIVE_ORDER, new RecordingStatusRenderer(this, owner)));

        setColumns(descriptors, 0);
    }

    protected String[] getNames() {
        // The dialog must have its tableNames set before the model asks for roots, or this throws.
        String[] result = owner.tableNames;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    protected Object[] getRoots() {
        String[] result = getNames();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
