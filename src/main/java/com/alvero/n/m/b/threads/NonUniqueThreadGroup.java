/*
 * A row group holding the threads that share one name, keeping that name so the view's text column
 * can show it as the group label.
 */
package com.alvero.n.m.b.threads;

import com.alvero.backtrace.Row;
import com.alvero.backtrace.RowGroup;

class NonUniqueThreadGroup extends RowGroup {
    final String threadName;

    public NonUniqueThreadGroup(String threadName, Row[] rows) {
        super(rows);
        this.threadName = threadName;
    }
}
