package com.alvero.ui.timeline;

import javax.swing.JComponent;

/**
 * Column whose component is the events label of the given thread header. A null argument
 * throws.
 */
class FooterViewFactory extends Column {
    final ColumnSet columns;

    public FooterViewFactory(final ColumnSet columns) {
        super();
        this.columns = columns;
    }

    @Override
    public JComponent createComponent(final ThreadInfoPanel rowBackgrounds) {
        if (rowBackgrounds == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            return rowBackgrounds.getEventsLabel();
        }
    }
}
