package com.alvero.snapshot;

import java.util.ArrayList;

/**
 * Visits the tables of an EventTreeIndex, each table after its detail tables.
 */
interface TreeVisitor {
    /**
     * children is null for a table without detail tables.
     */
    void visit(EventTable table, ArrayList<EventTable> children);
}
