package com.alvero.ui.timeline;

import javax.swing.JComponent;

/**
 * Shows the panel's small CPU chart (its timeline view, the one child that no other column shows);
 * a null panel is rejected.
 */
class IconColumn extends Column {

    final ColumnSet owner;

    public IconColumn(final ColumnSet aThis) {
        super();

        owner = aThis;
    }

    @Override
    public JComponent createComponent(final ThreadInfoPanel header) {
        if (header == null) throw new IllegalArgumentException(
                "Parameter 1 must not be null");
        
        return header.getTimelineView();
    }
}
