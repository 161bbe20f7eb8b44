/*
 * Draws the name column. A group shows its icon with small spacing and its name, an inspection
 * shows its title, and any other value raises UnexpectedValueException.
 */
package com.alvero.n.inspection_view;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Spacing;
import com.alvero.treetable.CellRenderState;
import com.alvero.util.UnexpectedValueException;

final class NodeNameRenderer extends AbstractDataRenderer<Inspectable> {
    final InspectionTreeModel model;

    private NodeNameRenderer(InspectionTreeModel model) {
        super();

        this.model = model;
    }

    @Override
    protected final void configure(CellRenderState<? extends Inspectable> state) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Inspectable value = state.value;
        if (value instanceof InspectionGroup) {
            InspectionGroup group = (InspectionGroup) value;

            setIcon(group.icon);
            setSpacing(Spacing.small);

            setText(group.name);
        } else if (value instanceof InspectionPanel) {
            InspectionPanel inspection = (InspectionPanel) value;

            // Uses getTitle for display, whereas InspectionsPanel and SelectionUpdater key their
            // lookups on getTitleText.
            setText(inspection.getTitle());
        } else {
            throw new UnexpectedValueException(value);
        }
    }

    // Access constructor; the second argument is always null
    public NodeNameRenderer(InspectionTreeModel model, SelectionUpdater accessTag) {
        this(model);
    }
}
