package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.treetable.ToggleEditor;

class EnabledColumn extends ToggleEditor<XmlSelector> {
    final SetsDialog owner;
    final SetsTableModel model;
    
    public EnabledColumn(final SetsTableModel model1, final SetsDialog owner1) {
        model = model1;
        owner = owner1;
    }

    @Override
    protected void renderValue(final XmlSelector selector) {
        // Reuses renderRow with selected forced to true while the toggle is being edited.
        model.owner.renderRow(selector, checkBox, label, true);
    }
}
