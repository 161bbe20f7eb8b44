/*
 * Table cell for a class loader row that shows ClassLoaderView.countClassesWithoutInstances for
 * the row's record. update passes the record to addInstanceCount.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.BaseTreePanel;
import com.alvero.n.allocations.ObjectRecord;

import javax.annotation.Nonnull;

class InstanceCountColumn extends BaseTreePanel {

    final ClassLoaderView owner;

    public InstanceCountColumn(ClassLoaderView owner) {
        this.owner = owner;
    }

    @Override
    protected void update(ObjectRecord value) {
        addInstanceCount((ObjectRecord) value);
    }

    protected void addInstanceCount(@Nonnull ObjectRecord record) {
        setValue(owner.countClassesWithoutInstances(record));
    }
}
