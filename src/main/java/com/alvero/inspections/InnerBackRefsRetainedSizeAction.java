/*
 * Draws the retained-size bar for inner back-reference rows as a RetainerChain's total size
 * against the owning inspection's totalRetained, so each bar shows that chain's share of all
 * retained bytes.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;
import org.jetbrains.annotations.NotNull;

final class InnerBackRefsRetainedSizeAction extends ValueBar<Columns> {

    final InnerBackRefsInspectionResults owner;

    InnerBackRefsRetainedSizeAction(InnerBackRefsInspectionResults owner) {
        this.owner = owner;
    }

    @Override
    protected void update(@NotNull Columns value) {
        if (value instanceof RetainerChain) {
            setValue(((RetainerChain) value).getTotalSize());
            setTotal(owner.inspection.totalRetained);
        }
    }
}
