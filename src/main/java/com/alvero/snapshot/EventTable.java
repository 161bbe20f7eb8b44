/*
 * Describes one event table and answers per-row questions about its events. The loader calls
 * addColumn for each (name, type) pair, which gives every column a running int offset within the
 * row, and then finish once, which sorts the columns into the common time, exception, thread and
 * frame columns, the foreign key and the data columns. Cell reads go through the shared
 * SnapshotDatabase store by row and column. The foreign key chains tables into master and detail
 * levels, which getParentTable, getRootTable and getFullName walk through the store's tables, and
 * the root table's name picks the icon.
 */
package com.alvero.snapshot;

import com.alvero.ui.Icons;
import com.alvero.util.collections.IntArrayValue;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An event table of a snapshot, described by the agent as a name and a list of (column name, type)
 * pairs. Types: 0 int, 1 long, 2 string, 3 foreign key to a master table (named after the master's
 * table id), 4 class name, 5 object. The agent puts its common columns first: "uptime_ns" (start,
 * always present), "uptime_ns.end" and "exception_str" for lasting events, then "thread" and
 * "frame" when recorded. The other columns, except the foreign key, are data columns.
 * <p>
 * Each event row of the table holds its cell values as ints, one per column and two for a long
 * column, at the column's offset. rows lists the table's event rows; keys lists the agent's row
 * numbers of the same events, in the same order.
 */
public final class EventTable {
    /**
     * Shared empty array, so callers can hand out no tables without allocating one.
     */
    public static final EventTable[] EMPTY_ARRAY = new EventTable[0];

    public static final String START_TIME = "uptime_ns";
    public static final String END_TIME = "uptime_ns.end";
    public static final String EXCEPTION = "exception_str";
    public static final String THREAD = "thread";
    public static final String FRAME = "frame";

    /**
     * Holds the cells of every table and the other tables; cell reads and master table lookups
     * both go through it.
     */
    public final SnapshotDatabase store;
    public final int tableId;
    private final String name;

    private final ArrayList<EventColumn> columns = new ArrayList<>();
    /**
     * Running total of int slots over the columns added so far; each new column starts at the
     * current total.
     */
    private int valueCount;

    public final IntArrayValue rows = new IntArrayValue();
    /**
     * Kept parallel to rows: position i in both lists names the same event, so both must be added
     * to together.
     */
    public final IntArrayValue keys = new IntArrayValue();

    /**
     * Set by finish; each stays null when the table lacks that column.
     */
    public TimedProbe startTimeColumn;
    public TimedProbe endTimeColumn;
    public StringValue exceptionColumn;
    public Column threadColumn;
    public Column frameColumn;
    public ReferenceColumn resourceColumn;
    /** The own wall time of a lasting event ("Time (ms)"), shown beside the start and end times. */
    public WallTimeMetric childIndex;
    /**
     * The first foreign key column, set by finish; null before finish or when the table has no
     * master table.
     */
    private ForeignKeyColumn parentColumn;
    /**
     * Null until finish; holds the columns left after the common columns and the foreign key, in
     * added order.
     */
    private EventColumn[] dataColumns;

    public EventTable(SnapshotDatabase store, int tableId, String name) {
        // Both checks fail at construction, since getName, getFullName and every cell read rely on
        // a name and a store.
        if (store == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (name == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        this.store = store;
        this.tableId = tableId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The name with the names of the master tables before it, outermost first, separated by dots,
     * such as "File.Open" for the "Open" events of the "File" resource table.
     */
    public String getFullName() {
        // Recurses through getParentTable, so a foreign key naming an unknown table ends the chain
        // and only the names from there on appear.
        EventTable parent = getParentTable();
        return parent == null ? name : parent.getFullName() + '.' + name;
    }

    public EventColumn addColumn(String columnName, int type) {
        // The index is the column's position in add order, which cell reads pass to the store; the
        // type codes are those of the class comment.
        int index = columns.size();
        EventColumn column;
        switch (type) {
            case 0:
                column = new Column(this, index, columnName);
                break;
            case 1:
                column = new TimedProbe(this, index, columnName);
                break;
            case 2:
                column = new StringValue(this, index, columnName);
                break;
            case 3:
                // The column name must be the master's table id in decimal, so "12" links to table
                // 12; any other name makes Integer.parseInt throw NumberFormatException.
                column = new ForeignKeyColumn(this, index, columnName, Integer.parseInt(columnName));
                break;
            case 4:
                column = new StringValue2(this, index, columnName);
                break;
            case 5:
                column = new ReferenceColumn(this, index, columnName);
                break;
            default:
                // An unknown type throws before the offset or column list change, so the table
                // stays as it was.
                throw new IllegalArgumentException("unknown column type " + type + " of column " + columnName);
        }
        // Offsets are cumulative in add order: a long start time, a long end time and an int
        // thread column get offsets 0, 2 and 4, and valueCount becomes 5.
        column.offset = valueCount;
        // Type 1, a long, takes two int slots; every other type takes one.
        valueCount += type == 1 ? 2 : 1;
        columns.add(column);
        return column;
    }

    /**
     * Picks out the common columns, the foreign key and the data columns once all columns are added.
     * The start time column is mandatory; a table without it keeps startTimeColumn null.
     */
    public void finish() {
        ArrayList<EventColumn> data = new ArrayList<>();
        // Walks the columns in added order, so among repeated thread, frame or foreign key columns
        // the first wins and the others become data, while a repeated start, end or exception
        // column replaces the earlier one and neither becomes data.
        for (EventColumn column : columns) {
            String columnName = column.name;
            // Name and class must both match: a column named "uptime_ns" but added with type 0 is
            // not a TimedProbe and lands among the data columns.
            if (column instanceof TimedProbe && START_TIME.equals(columnName)) {
                startTimeColumn = (TimedProbe) column;
            }
            else if (column instanceof TimedProbe && END_TIME.equals(columnName)) {
                endTimeColumn = (TimedProbe) column;
            }
            else if (column instanceof StringValue && EXCEPTION.equals(columnName)) {
                exceptionColumn = (StringValue) column;
            }
            else if (column instanceof Column && THREAD.equals(columnName) && threadColumn == null) {
                threadColumn = (Column) column;
            }
            else if (column instanceof Column && FRAME.equals(columnName) && frameColumn == null) {
                frameColumn = (Column) column;
            }
            else if (column instanceof ForeignKeyColumn && parentColumn == null) {
                parentColumn = (ForeignKeyColumn) column;
            }
            else {
                // A reference column is both recorded as the resource column and kept as a data
                // column.
                if (column instanceof ReferenceColumn && resourceColumn == null) {
                    resourceColumn = (ReferenceColumn) column;
                }
                data.add(column);
            }
        }
        // Call finish once: a second call would find threadColumn, frameColumn and parentColumn
        // already set and add those columns to the data columns as well.
        dataColumns = data.toArray(new EventColumn[0]);
        // Only tables with an end column get the own wall time metric; point event tables keep
        // childIndex null.
        childIndex = endTimeColumn == null ? null : new WallTimeMetric(this);
    }

    /**
     * Number of int values a row of this table holds.
     */
    public int getValueCount() {
        // One slot per column and two per long column; fixed once columns stop being added.
        return valueCount;
    }

    public List<EventColumn> getColumns() {
        // Read-only view in added order that also shows columns added later.
        return Collections.unmodifiableList(columns);
    }

    public EventColumn[] getDataColumns() {
        // The array itself, not a copy; null before finish.
        return dataColumns;
    }

    public EventColumn findColumn(String columnName) {
        // Linear scan by exact name; with duplicate names the first added wins, and null means no
        // such column.
        for (EventColumn column : columns) {
            if (column.name.equals(columnName)) {
                return column;
            }
        }
        return null;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Master and detail tables
    //------------------------------------------------------------------------------------------------------------------

    public ForeignKeyColumn getParentColumn() {
        return parentColumn;
    }

    public boolean hasParentColumn() {
        return parentColumn != null;
    }

    public ForeignKeyColumn requireParentColumn() {
        // For callers that need a detail table: a missing foreign key throws IllegalStateException
        // here instead of surfacing as null later.
        if (parentColumn == null) {
            throw new IllegalStateException("table " + name + " has no parent column");
        }
        return parentColumn;
    }

    /**
     * The master table the foreign key points to; null without a foreign key or when that table is
     * not known.
     */
    public EventTable getParentTable() {
        if (parentColumn == null) {
            return null;
        }
        int masterId = parentColumn.getMasterTableId();
        // isValidTableIndex is checked first, so an id it rejects never reaches getTableOrNull and
        // simply gives null.
        return SnapshotDatabase.isValidTableIndex(masterId) ? store.getTableOrNull(masterId) : null;
    }

    public EventTable getRootTable() {
        EventTable table = this;
        // Climbs while getParentTable returns a table; a table without a master is its own root.
        for (EventTable parent = getParentTable(); parent != null; parent = parent.getParentTable()) {
            table = parent;
        }
        return table;
    }

    /**
     * The number of event rows in the table.
     */
    public int getChildCount() {
        // Counts the entries of rows, so it grows only as event rows are added.
        return rows.size();
    }

    public boolean hasResourceColumn() {
        return resourceColumn != null;
    }

    /**
     * The first string or class name data column: the value that names an event.
     */
    public EventColumn getKeyColumn() {
        // Needs finish first, since it scans dataColumns; null when no data column is a
        // StringValue or StringValue2.
        for (EventColumn column : dataColumns) {
            if (column instanceof StringValue || column instanceof StringValue2) {
                return column;
            }
        }
        return null;
    }

    /**
     * The first string data column, such as the SQL text of a statement.
     */
    public StringValue getFirstTextColumn() {
        return stringDataColumn(0);
    }

    /**
     * The second string data column, which qualifies the command (a collection, a table, an
     * entity).
     */
    public StringValue getHintColumn() {
        return stringDataColumn(1);
    }

    private StringValue stringDataColumn(int n) {
        for (EventColumn column : dataColumns) {
            // The decrement runs only for StringValue columns because && stops early, so n counts
            // those alone: with data columns [text A, int, text B], n = 1 passes A and returns B.
            if (column instanceof StringValue && n-- == 0) {
                return (StringValue) column;
            }
        }
        return null;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Times, thread and frame of an event
    //------------------------------------------------------------------------------------------------------------------

    public long getStartTime(int row) {
        // Relies on the start column the agent always sends; startTimeColumn is null for a table
        // without it.
        return startTimeColumn.getValue(row);
    }

    public boolean hasEndTime() {
        return endTimeColumn != null;
    }

    /**
     * 0 for a point event or an event that has not ended.
     */
    public long getEndTime(int row) {
        return endTimeColumn == null ? 0 : endTimeColumn.getValue(row);
    }

    /**
     * A lasting event without its end yet.
     */
    public boolean hasNoEndAt(int row) {
        // A stored end of 0 or below means the event is still open; tables without an end column
        // never count as open.
        return endTimeColumn != null && endTimeColumn.getValue(row) <= 0;
    }

    public boolean isUnfinished(int row) {
        return hasNoEndAt(row);
    }

    /**
     * The end, or Long.MAX_VALUE for an event that has not ended. A point event ends at its start.
     */
    public long getEndTimeOrMax(int row) {
        if (endTimeColumn == null) {
            return getStartTime(row);
        }
        // Example: start 100 and end 250 give 250, start 100 and end 0 give Long.MAX_VALUE, and a
        // point event starting at 100 gives 100.
        return hasNoEndAt(row) ? Long.MAX_VALUE : getEndTime(row);
    }

    /**
     * The end, or the start for a point event or one that has not ended.
     */
    public long getEndTimeOrStart(int row) {
        // Example: start 100 with end 0 gives 100, the same as a point event, while end 250 gives
        // 250.
        return endTimeColumn == null || hasNoEndAt(row) ? getStartTime(row) : getEndTime(row);
    }

    /**
     * End minus start; 0 for a point event or one that has not ended.
     */
    public long getDuration(int row) {
        // Example: start 100 and end 250 give 150; an open event gives its start minus its start,
        // 0.
        return getEndTimeOrStart(row) - getStartTime(row);
    }

    /**
     * The thread id of the event, 0 when the table does not record threads.
     */
    public int getThreadAt(int row) {
        return threadColumn == null ? 0 : threadColumn.getIntValue(row);
    }

    /**
     * The call tree frame of the event, 0 when the table does not record stack traces.
     */
    public int getFrameAt(int row) {
        return frameColumn == null ? 0 : frameColumn.getIntValue(row);
    }

    /**
     * The agent's row number of the event, as shown in the tables.
     */
    public int getSizeAt(int row) {
        // Asks the store for the event row's mapping instead of reading a cell of this table.
        return store.getRowTableIndex(row);
    }

    public boolean hasExceptionAt(int row) {
        // A cell of 0 in the exception column means none was recorded, so getExceptionAt returns
        // null for it.
        return exceptionColumn != null && exceptionColumn.getIntValue(row) != 0;
    }

    public String getExceptionAt(int row) {
        return hasExceptionAt(row) ? exceptionColumn.getText(row) : null;
    }

    public Icon getIcon() {
        // Chosen by the outermost table's name, so every detail table shows its root's icon; a
        // table under "MongoDB" gets the database icon.
        String rootName = getRootTable().getName();
        if (rootName.startsWith("SQL") || rootName.startsWith("JPA/") || rootName.equals("MongoDB") || rootName.equals("HBase") || rootName.equals("Cassandra")) {
            return Icons.eventDbIcon;
        }
        if (rootName.equals("JNDI")) {
            return Icons.eventJndiIcon;
        }
        if (rootName.equals("JSP/Servlet")) {
            return Icons.eventWebIcon;
        }
        return Icons.eventOtherIcon;
    }

    @Override
    public String toString() {
        return "EventTable{" + tableId + ' ' + name + '}';
    }
}
