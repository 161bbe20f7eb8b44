/*
 * Collects the columns an inspection defines and, after it runs, its rows. groupBy, groupByClass
 * and groupByFrame all go through add, which reuses a column with the same title and appends
 * tables to it; setTextColumn needs the column to exist already. findRow reads the selected row
 * from a view context's table component.
 */
package com.alvero.backtrace;

import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ViewContext;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.TreeTable;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * What an inspection shows: its columns (one GroupSettings each, in the order added) and, once the
 * inspection has run, its rows.
 */
public final class InspectionView {
    final SnapshotDatabase snapshot;
    final String title;
    final String hint;
    final ArrayList<GroupSettings> groups = new ArrayList<>();
    /**
     * Null until the inspection has run.
     */
    ArrayList<TreeNode> rows;

    InspectionView(SnapshotDatabase snapshot, String title, String hint) {
        this.snapshot = snapshot;
        this.title = title;
        this.hint = hint;
    }

    /**
     * A column showing the named column of the first of tables that the row, its masters or its
     * detail events belong to. Adding a title again adds the tables to that column.
     */
    public void groupBy(String title, String columnName, String... tables) {
        add(title, columnName, tables);
    }

    /**
     * A column showing the stack frame of the row's event in one of tables.
     */
    public void groupByClass(String title, String... tables) {
        // A null column name makes GroupSettings use each table's frame column.
        add(title, null, tables);
    }

    public void groupByFrame(String title, String table) {
        add(title, null, new String[]{table});
    }

    /**
     * Gives the column's text for the rows the function knows, those it returns non-null for.
     */
    public void setTextColumn(String title, Function<TreeNode, String> text) {
        // Throws IllegalArgumentException when no column has this title, so add the column first.
        find(title).text = text;
    }

    private void add(String title, String columnName, String[] tables) {
        GroupSettings group;
        // A missing title is the cue to create the column; a reused title keeps its first
        // columnName.
        try {
            group = find(title);
        }
        catch (IllegalArgumentException e) {
            group = new GroupSettings(snapshot, title, columnName);
            groups.add(group);
        }
        for (String table : tables) {
            // Tables are appended without removing duplicates.
            group.tableNames.add(table);
        }
    }

    private GroupSettings find(String title) {
        for (GroupSettings group : groups) {
            if (group.name.equals(title)) {
                return group;
            }
        }
        throw new IllegalArgumentException("no column " + title);
    }

    /**
     * The inspection row selected in the context's table, or null.
     */
    static TreeNode findRow(ViewContext context) {
        Object component = context.getValue(ContextKey.COMPONENT);
        if (component instanceof TreeTable) {
            // Any other component or selection type gives null.
            Object selected = ((TreeTable<?>) component).getSingleSelected();
            if (selected instanceof TreeNode) {
                return (TreeNode) selected;
            }
        }
        return null;
    }
}
