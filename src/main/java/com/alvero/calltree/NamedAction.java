/*
 * Display item for a call node. Its name and description are the node method's short and full
 * formatted names. Selecting with an object collects allocations under parentNode (not callNode)
 * into an allocation marker, adds their descendants and selects matching objects in the owner's
 * group view. The marker is released after use.
 */
package com.alvero.calltree;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;

class NamedAction implements DisplayItem {
    final SourcePoint callNode;
    final SourcePoint parentNode;
    final MemoryGroupProvider owner;

    public NamedAction(MemoryGroupProvider owner, SourcePoint callNode, SourcePoint parentNode) {
        this.owner = owner;
        this.callNode = callNode;
        this.parentNode = parentNode;
    }

    @Override
    public String getName() {
        return ProbeFactory.formatName(callNode.method, false);
    }

    @Override
    public String getDescription() {
        return ProbeFactory.formatName(callNode.method, true);
    }

    @Override
    public void setSelection(SnapshotObject value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        SnapshotDatabase db = owner.groupBy.getSnapshot().getSnapshotInfo();
        EventRef events = db.getAllocationMap();
        ((CallTreeView) owner.view).model.collectDescendants(parentNode, events);
        ProbeFactory.addDescendants(db, events);
        ProbeFactory.selectObjects(owner.groupBy, events, null, value);
        // Released last, after both the descendant expansion and the selection have read the
        // marker.
        db.releaseMarker(events);
    }
}
