/*
 * Table cell for a class loader row that shows the count ClassLoaderView.countClasses computes for
 * the row's record. update passes the row's record straight to addCount.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.BaseTreePanel;
import com.alvero.n.allocations.ObjectRecord;

import javax.annotation.Nonnull;

class ClassCountColumn extends BaseTreePanel {
    final ClassLoaderView owner;

    public ClassCountColumn(ClassLoaderView owner) {
        this.owner = owner;
    }

    /**
     * Called for each row being drawn, so the count is read from the owner's cached maps rather
     * than recomputed per cell.
     */
    @Override
    protected void update(ObjectRecord value) {
        addCount((ObjectRecord) value);
    }

    protected void addCount(@Nonnull ObjectRecord record) {
        // Shows ClassLoaderView.countClasses, the same value the class count comparator sorts by.
        setValue(owner.countClasses(record));
    }
}
