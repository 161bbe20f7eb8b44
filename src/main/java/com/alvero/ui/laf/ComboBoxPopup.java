/*
 * Standard combo popup whose configurePopup replaces the default border with a ComboPopupBorder in
 * the theme's popup colour.
 */
package com.alvero.ui.laf;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

final class ComboBoxPopup extends BasicComboPopup {
    public ComboBoxPopup(JComboBox combo) {
        super(combo);
    }

    protected void configurePopup() {
        super.configurePopup();
        setBorder(new ComboPopupBorder(LafTheme.COMBO_POPUP));
    }
}
