/*
 * Feeds the cell the value that ModulesView.valueOf computes for each row, so display and sort
 * order agree.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.BaseTreePanel;
import com.alvero.n.allocations.ObjectRecord;

/**
 * The "Classes" cell of ModulesView: the value its comparator sorts by.
 */
class ReferrerAdapter extends BaseTreePanel {
    final ModulesView owner;

    ReferrerAdapter(ModulesView owner) {
        this.owner = owner;
    }

    @Override
    protected void update(ObjectRecord value) {
        setValue(owner.valueOf(value));
    }
}
