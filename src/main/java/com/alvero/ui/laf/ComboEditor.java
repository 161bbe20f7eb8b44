/*
 * Combo editor built on a default text field. Pressing Enter closes an open popup, or else stores
 * the typed text as the selected item and clicks the root pane's default button. addActionListener
 * is empty, so listeners offered by the combo UI are never attached.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwingUtils;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRootPane;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicComboBoxEditor;

final class ComboEditor extends BasicComboBoxEditor implements UIResource {
    public ComboEditor(final JComboBox box) {
        super();
        editor = SwingUtils.createDefaultTextField();
        editor.addActionListener(e -> {
            if (box.isPopupVisible()) {
                box.setPopupVisible(false);
            }
            else {
                box.setSelectedItem(getItem());
                JRootPane rp = box.getRootPane();
                if (rp != null) {
                    JButton btn = rp.getDefaultButton();
                    if (btn != null) {
                        btn.doClick();
                    }
                }
            }
        });
    }

    public void addActionListener(ActionListener l) {
    }
}
