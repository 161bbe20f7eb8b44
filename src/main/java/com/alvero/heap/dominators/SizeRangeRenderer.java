/*
 * Renders the first column of the distribution table by unwrapping the row's SizeRange and letting
 * appendLabel write its label into this renderer.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.CellRenderState;

import javax.annotation.Nonnull;

final class SizeRangeRenderer extends AbstractDataRenderer<ObjectRecord> {

    @Override
    protected final void configure(@Nonnull CellRenderState<? extends ObjectRecord> state) {
        ObjectDistributionPanel.rangeOf(state.value).appendLabel(this);
    }
}
