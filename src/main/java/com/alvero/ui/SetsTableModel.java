package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;

import java.util.ArrayList;

final class SetsTableModel extends FilteredTreeModel<XmlSelector> {
    final SetsDialog owner;
    
    SetsTableModel(final SetsDialog owner) {
        super(new XmlSelector[0]);
        this.owner = owner;

        ArrayList<ColumnDefinition<XmlSelector>> columns = new ArrayList<>();
        {
            // Compares describe() ignoring case, so "abc" and "ABC" compare as equal.
            ColumnDefinition<XmlSelector> c = new ColumnDefinition<>("Name", (s1, s2) -> {
                String a = s1.describe();
                String b = s2.describe();
                return a.compareToIgnoreCase(b);
            }, new NameColumn(this, owner));
            c.preferredWidth = 1;
            // EnabledColumn renders the cell, and NameColumn is passed to the definition above.
            c.renderer = new EnabledColumn(this, owner);
            columns.add(c);
        }
        {
            setColumns(columns, 0);
        }
    }

    @Override
    protected XmlSelector[] getRoots() {
        // A fresh array on each call means refreshTree picks up sets that editSet appended.
        return owner.sets.toArray(new XmlSelector[0]);
    }
    
    @Override
    public boolean isCellEditable(final XmlSelector row, final int column) {
        switch (column) {
        case 0:
            return true;
        default:
            return false;
        }
    }

    @Override
    public void setValueAt(final XmlSelector row, final int column, final Object value) {
        switch (column) {
        case 0:
            // Toggling stores the Boolean as includeSubclasses, then fireNodeChanged updates that
            // row.
            row.setIncludeSubclasses((Boolean) value);
            fireNodeChanged(row);
            break;
        }
    }
}
