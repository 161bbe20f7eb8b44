package com.alvero.ui.laf;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Baseline detection, style capable combo box UI.
 */
public final class StyledComboBoxUI extends MetalComboBoxUI {
    /**
     * Returns a new instance for every component.
     */
    public static ComponentUI createUI(JComponent c) {
        return new StyledComboBoxUI();
    }

    private StyledComboBoxUI() {
    }

    public int getBaseline(JComponent c, int width, int height) {
        // Shifts the baseline 3 pixels down from Metal's. If Metal reports -1 for no baseline,
        // this returns 2.
        return super.getBaseline(c, width, height) + 3;
    }

    /**
     * Creates the popup portion of the combo box.
     * @return the <code>ComboPopup</code> instance to use as the popup for the combo box
     */
    protected ComboPopup createPopup() {
        return new ComboBoxPopup(comboBox);
    }
    
    /**
     * Creates the default renderer that will be used in the combo box
     * if no other renderer is set on the combo box.
     */
    protected ListCellRenderer createRenderer() {
        // null selects the public DummyArg constructor; the no-argument one is private.
        return new ComboItemRenderer(null);
    }

    /**
     * Creates the default editor that will be used in editable combo boxes
     * if no other editor is set on the combo box.
     */
    protected ComboBoxEditor createEditor() {
        return new ComboEditor(comboBox);
    }

    public Dimension getPreferredSize(JComponent c) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Dimension dim = super.getPreferredSize(c);
        // Editable combo boxes take their height from the editor's preferred height and their
        // width from Metal.
        if (((JComboBox)c).isEditable()) {
            Component editor = comboBox.getEditor().getEditorComponent();
            Dimension d = editor.getPreferredSize();
            return new Dimension(dim.width, d.height);
        }
        return dim;
    }
    
    /**
     * Creates an button which will be used as the control to show or hide
     * the popup portion of the combo box.
     *
     * @return a button which represents the popup control
     */
    protected JButton createArrowButton() {
        // Must be a ComboArrowButton, because editableListener casts arrowButton to that type.
        return new ComboArrowButton(comboBox, comboBox.isEditable(), currentValuePane, listBox);
    }

    /**
     * Keeps the arrow button's editable flag in step with the combo's "editable" property.
     */
    private final PropertyChangeListener editableListener = evt -> {
        ComboArrowButton button = (ComboArrowButton)arrowButton;
        button.syncEditable();
    };
                
    public void configureArrowButton() {
        super.configureArrowButton();
        // Added here and removed in unconfigureArrowButton, so the listener is never added twice
        // or left on an uninstalled combo box.
        comboBox.addPropertyChangeListener("editable", editableListener);
    }

    public void unconfigureArrowButton() {
        super.unconfigureArrowButton();
        comboBox.removePropertyChangeListener("editable", editableListener);
    }
}
