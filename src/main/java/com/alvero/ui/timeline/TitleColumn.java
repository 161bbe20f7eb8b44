/*
 * The first column ColumnSet creates; it fills its cell with the panel's group label and rejects a
 * null panel.
 */
package com.alvero.ui.timeline;

import javax.swing.JComponent;

class TitleColumn extends Column {

    final ColumnSet owner;

    public TitleColumn(final ColumnSet aThis) {
        super();

        owner = aThis;
    }

    @Override
    public JComponent createComponent(final ThreadInfoPanel header) {
        if (header == null) throw new IllegalArgumentException(
                "Parameter 1 must not be null");
        
        return header.getGroupLabel();
    }
}
