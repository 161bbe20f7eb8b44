/*
 * Handler for the undo entry of the expand menu. It is enabled while the current model's root
 * NodeIndex has pending expansions, and executing it undoes the last one on the table.
 */
package com.alvero.calltree;

import com.alvero.actions.ClientPropertyHandler;

class UndoExpandAction implements ClientPropertyHandler {
    final CallTreeView2 owner;

    UndoExpandAction(CallTreeView2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled() {
        return owner.model.rootNode.nodeIndex.hasPending();
    }

    @Override
    public void execute() {
        owner.model.rootNode.nodeIndex.finishLast(owner.table);
    }
}
