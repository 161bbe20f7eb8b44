package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.treetable.ToggleEditor;

class EnabledColumn extends ToggleEditor<XmlSelector> {
    final SetsDialog owner;
    final SetsTableModel model;
    
    public EnabledColumn(final SetsTableModel model, final SetsDialog owner) {
        this.model = model;
        this.owner = owner;
    }

    @Override
    protected void renderValue(final XmlSelector selector) {
        // Reuses renderRow with selected forced to true while the toggle is being edited.
        model.owner.renderRow(selector, checkBox, label, true);
    }
}
