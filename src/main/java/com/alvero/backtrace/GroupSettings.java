/*
 * Maps an inspection result row to the value one column shows. resolveNode walks from the row up
 * through master tables by foreign key until it reaches a listed table, and falls back to a listed
 * detail of the original row when the chain runs out. sourceFor then picks the named column, or
 * the frame column when no name is set, and caches one Source per table. comparatorFor, sorterFor
 * and textOf all go through sourceFor and fall back to text when there is no column.
 */
package com.alvero.backtrace;

import com.alvero.n.calltree2.CallTreePanel;
import com.alvero.n.calltree2.ColumnSource;
import com.alvero.n.calltree2.ResultHandler;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SnapshotDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

/**
 * One column of an inspection's result table. It shows, for each row, a column of the row's own
 * table, of a master table (found by following the foreign keys up) or of a detail event (one
 * level down), whichever is listed in tableNames; or the stack frame of the event there. A text
 * function, when set, gives the text of rows it knows, such as groups.
 */
final class GroupSettings {
    final String name;
    final SnapshotDatabase snapshot;
    /**
     * Null for a grouping by stack frame.
     */
    private final String columnName;
    final List<String> tableNames = new ArrayList<>();
    Function<TreeNode, String> text;
    private final HashMap<EventTable, Source> sources = new HashMap<>();

    GroupSettings(SnapshotDatabase snapshot, String name, String columnName) {
        this.snapshot = snapshot;
        this.name = name;
        this.columnName = columnName;
    }

    /**
     * The row, its master row or its first detail row in a listed table; a group, or a row with
     * neither, stays as it is.
     */
    TreeNode resolveNode(TreeNode node) {
        if (!(node instanceof Row)) {
            return node;
        }
        Row row = (Row) node;
        EventTable table = row.container;
        int slot = row.slot;
        // Each step maps the slot to its master row and moves one table up; e.g. with only a
        // master listed, a detail row's slot is mapped once and the loop stops there.
        while (table != null && !isListed(table)) {
            ForeignKeyColumn parent = table.getParentColumn();
            EventTable master = table.getParentTable();
            // The top of the chain was reached with no listed table, so the original row's details
            // are searched instead.
            if (parent == null || master == null) {
                return findDetail(row);
            }
            slot = parent.resolveMasterRow(slot);
            table = master;
        }
        // A new Row is made only when the table changed; otherwise the same node is returned.
        return table == row.container ? row : new Row(table, slot);
    }

    private TreeNode findDetail(Row row) {
        // Only direct children are searched, and the first listed one wins.
        for (int child : snapshot.parentIndex.get(row.slot)) {
            EventTable table = snapshot.getTableForRow(child);
            if (table != null && isListed(table)) {
                return new Row(table, child);
            }
        }
        return row;
    }

    private boolean isListed(EventTable table) {
        // Matched by full name; a duplicate entry in tableNames changes nothing.
        return tableNames.contains(table.getFullName());
    }

    private EventColumn columnOf(EventTable table) {
        // When this is null, sourceFor returns null and the text fallback is used.
        return columnName == null ? table.frameColumn : table.findColumn(columnName);
    }

    /**
     * The stack frame cell of the resolved row, or null when its table records no stacks.
     */
    RowKey findRowKey(ItemRef row) {
        // A plain ItemRef is wrapped as a Row so resolveNode treats it like one.
        TreeNode resolved = resolveNode(row instanceof Row ? (Row) row : new Row(row.container, row.slot));
        if (!(resolved instanceof Row)) {
            return null;
        }
        Row r = (Row) resolved;
        EventColumn frame = r.container.frameColumn;
        return frame == null ? null : new RowKey(frame, r.slot);
    }

    Comparator<TreeNode> comparatorFor(TreeNode node) {
        Source source = sourceFor(node);
        if (source == null) {
            // Non-row nodes and tables lacking the column sort by their text.
            return Comparator.comparing(this::textOf);
        }
        return source.createComparator(source.column);
    }

    ResultHandler sorterFor(TreeNode node) {
        Source source = sourceFor(node);
        if (source == null) {
            return new TextCell(this);
        }
        return source.createCell(source.column);
    }

    String textOf(TreeNode node) {
        // The text function wins whenever it returns non-null; a null result falls through to the
        // column value, or the empty string without one.
        String result = text == null ? null : text.apply(node);
        if (result != null) {
            return result;
        }
        Source source = sourceFor(node);
        return source == null ? "" : source.formatValue(node, source.column);
    }

    private Source sourceFor(TreeNode node) {
        if (!(node instanceof Row)) {
            return null;
        }
        EventTable table = ((Row) node).container;
        EventColumn column = columnOf(table);
        if (column == null) {
            return null;
        }
        // One Source per table; columnName is fixed, so the cached column stays right for that
        // table.
        return sources.computeIfAbsent(table, t -> new Source(t, column));
    }

    /**
     * Cells of one table's column, read through the row of the node.
     */
    static final class Source extends ColumnSource<TreeNode> {
        final EventColumn column;

        Source(EventTable table, EventColumn column) {
            super(table);
            this.column = column;
        }

        @Override
        protected String formatValue(TreeNode node, EventColumn column) {
            return CallTreePanel.formatValue(getValue(node, column), column, table);
        }

        @Override
        protected boolean isNullValue(TreeNode node, EventColumn column) {
            // Cells are never treated as null.
            return false;
        }

        @Override
        protected long getValue(TreeNode node, EventColumn column) {
            // The value is computed from the node's slot in this Source's table.
            return CallTreePanel.computeValue(node.requireNode().slot, column, table);
        }
    }
}
