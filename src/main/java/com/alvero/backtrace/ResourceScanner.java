/*
 * Scans every row of a named child "resource" table belonging to a named owning table. For each
 * resource row, it calls visit together with the owning row that the resource row's parent key
 * points to. All scanning happens inside this constructor, so a subclass's visit runs before the
 * subclass's own field initializers and constructor body.
 */
package com.alvero.backtrace;

import com.alvero.snapshot.BitSetCursor;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Log;

public abstract class ResourceScanner {

    public ResourceScanner(SnapshotDatabase snapshot, String tableName, String resourceName) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (tableName == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (resourceName == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        EventTable owningTable = snapshot.getTableByName(tableName);
        // An unknown owning table ends the scan silently, with no visits.
        if (owningTable == null) return;
        EventTable resourceTable = findResource(owningTable, resourceName);
        // If no child table has the requested name, the scan also ends silently.
        if (resourceTable == null) return;
        // The resource table's parent column maps each resource row to its owning row.
        ForeignKeyColumn key = resourceTable.requireParentColumn();
        BitSetCursor cursor = snapshot.cursorFor(resourceTable);
        while (cursor.hasNext()) {
            int row = cursor.next();
            int ownerRow = key.resolveMasterRow(row);
            // An owner row of 0 is treated as unresolved. A warning with the table name and the
            // row's size is logged, and the row is skipped rather than visited.
            if (ownerRow == 0) {
                Log.info("warning: no resource for " + resourceTable.getFullName() + " " + resourceTable.getSizeAt(row));
                continue;
            }
            visit(owningTable, resourceTable, ownerRow, row);
        }
    }

    protected abstract void visit(EventTable owningTable, EventTable resourceTable, int ownerRow, int resourceRow);

    /**
     * Returns the first table in the owner's store whose parent is owningTable and whose name
     * equals resourceName exactly, or null if there is none. Subclasses may override this lookup.
     */
    protected EventTable findResource(EventTable owningTable, String resourceName) {
        if (owningTable == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (resourceName == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        for (EventTable table : owningTable.store.getTables()) {
            // Calling equals on owningTable means a table with no parent simply fails the test.
            if (owningTable.equals(table.getParentTable())) {
                if (table.getName().equals(resourceName)) return table;
            }
        }
        return null;
    }

}
