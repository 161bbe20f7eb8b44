package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.ItemEditor;

class NameColumn extends ItemEditor<XmlSelector> {
    final SetsDialog owner;
    final SetsTableModel model;
    
    public NameColumn(final SetsTableModel model, final SetsDialog owner) {
        this.model = model;
        this.owner = owner;
    }

    @Override
    protected void renderItem(final CellRenderState<? extends XmlSelector> renderState) {
        // Drawing is delegated to the dialog's renderRow, so this column and its toggle editor
        // show the same checkbox and label.
        model.owner.renderRow(renderState.value, checkBox, label, renderState.selected);
    }
}
