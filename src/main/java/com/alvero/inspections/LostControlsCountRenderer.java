/*
 * Value-bar cell renderer that shows an ObjectNode's object count; update casts the incoming row
 * to Columns and passes it to renderCount.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;
import com.alvero.util.Assertions;

final class LostControlsCountRenderer extends ValueBar {
    protected void renderCount(final Columns uiNode) {
        if (uiNode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (uiNode instanceof ObjectNode) {
            final ObjectNode cn = (ObjectNode) uiNode;
            setValue(cn.getCount());
        } else {
            // Any other node type in this column goes to Assertions.fail and no value is set.
            Assertions.fail();
        }
    }

    @Override
    protected void update(final Object uiNode) {
        if (uiNode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        renderCount((Columns) uiNode);
    }
}
