/*
 * A RichLabel that keeps a back-reference to its CompositeCell and rejects null arguments to
 * setAction.
 */
package com.alvero.ui.cell.renderer;

import com.alvero.ui.CellKind;
import com.alvero.ui.ComponentBuilder;
import com.alvero.ui.StyledColor;
import com.alvero.ui.RichLabel;

class ComponentRenderer extends RichLabel {

    final CompositeCell parent;

    public ComponentRenderer(CompositeCell parent, CellKind kind) {
        super(kind);
        this.parent = parent;
    }

    @Override
    public final ComponentBuilder setAction(String acts, StyledColor def) {
        if (acts == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (def == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // The colour passed on is the variant of def chosen by the inherited hoverEnabled flag,
        // which CompositeCell.createComponent sets from the row's selection.
        super.setAction(acts, def.variant(hoverEnabled));
        return this;
    }

}
