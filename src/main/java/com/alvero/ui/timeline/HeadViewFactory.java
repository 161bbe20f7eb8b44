package com.alvero.ui.timeline;

import javax.swing.JComponent;

/**
 * Column whose component is the start label of the given thread header. A null argument
 * throws.
 */
class HeadViewFactory extends Column {
    final ColumnSet columns;

    public HeadViewFactory(final ColumnSet columns) {
        super();
        this.columns = columns;
    }

    @Override
    public JComponent createComponent(final ThreadInfoPanel rowBackgrounds) {
        if (rowBackgrounds == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            return rowBackgrounds.getStartLabel();
        }
    }
}
