/*
 * A right-aligned count column (ColumnSet sets the alignment) that fills its cell with the panel's
 * CPU label and rejects a null panel.
 */
package com.alvero.ui.timeline;

import javax.swing.JComponent;

class CountColumn extends Column {

    final ColumnSet owner;

    public CountColumn(final ColumnSet aThis) {
        super();

        owner = aThis;
    }

    @Override
    public JComponent createComponent(final ThreadInfoPanel header) {
        if (header == null) throw new IllegalArgumentException(
                "Parameter 1 must not be null");
        
        return header.getCpuLabel();
    }
}
