/*
 * Holds one editor component with no layout manager, and doLayout stretches it over the whole
 * panel. The preferred width comes from the owning editor's computeWidth, and the preferred height
 * is 0.
 */
package com.alvero.treetable;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class CellEditorPanel extends JPanel {
    final TableCellEditorBase editor;

    public CellEditorPanel(TableCellEditorBase editor, JComponent editorComponent) {
        super(null);
        if (editorComponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.editor = editor;
        add(editorComponent);
        // The panel is transparent so that the viewport's row-colour background shows around and
        // behind the editor.
        setOpaque(false);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(editor.computeWidth(this), 0);
    }

    @Override
    public void doLayout() {
        getComponent(0).setBounds(0, 0, getWidth(), getHeight());
    }
}
