/*
 * Value-bar renderer for the count column of the unclosed-resources table. update casts the row to
 * Columns, and renderCount shows a ResourceNode's child count.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class ResourceCountRenderer extends ValueBar {
    final UnclosedResourcesResults results;

    public ResourceCountRenderer(final UnclosedResourcesResults results) {
        super();
        this.results = results;
    }

    protected void renderCount(final Columns uiNode) {
        if (uiNode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (uiNode instanceof ResourceNode) {
            final ResourceNode cn = (ResourceNode) uiNode;
            // Rows of other types do not fail here; setValue is simply not called for them.
            setValue(cn.childCount());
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
