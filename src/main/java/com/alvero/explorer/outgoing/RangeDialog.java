/*
 * A dialog that hosts an ElementRangePanel for ConfigureRangeAction, with focus on the start
 * field.
 */
package com.alvero.explorer.outgoing;

import com.alvero.ui.ActionDialog;
import com.alvero.n.allocations.ElementRangePanel;

import java.awt.BorderLayout;

class RangeDialog extends ActionDialog {

    final ElementRangePanel range;
    final ConfigureRangeAction action;

    RangeDialog(ConfigureRangeAction action, ElementRangePanel range) {
        this.action = action;
        this.range = range;
        add(this.range, BorderLayout.CENTER);
        setFocusComponent(this.range.getStartField());
    }

    @Override
    public void ok() {
        // Applies the panel's input before closing, so getRange read after confirmation returns
        // the new range.
        range.applyRange();
        super.ok();
    }
}
