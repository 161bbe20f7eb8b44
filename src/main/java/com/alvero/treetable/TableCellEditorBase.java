/*
 * Base cell editor that shows the ValueRenderer's component inside a CellEditorPanel held by a
 * JViewport, so the edit can be scrolled horizontally with setScrollX. Subclasses decide only the
 * panel's width, through computeWidth. The edited value is read back from the ValueRenderer.
 */
package com.alvero.treetable;

import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;

import java.awt.Component;
import java.awt.Point;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellEditor;

abstract class TableCellEditorBase<T> extends AbstractCellEditor implements TableCellEditor {
    protected final TreeTable<T> table;
    protected final ValueRenderer<T> editorModel;
    protected final JViewport viewport;

    public TableCellEditorBase(TreeTable<T> table, ValueRenderer<T> editorModel) {
        super();

        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (editorModel == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        this.table = table;
        this.editorModel = editorModel;

        // One viewport serves each editor and is reused for every edit; its view is replaced each
        // time editing starts.
        viewport = new JViewport();
    }

    protected abstract int computeWidth(CellEditorPanel panel);

    public final void setScrollX(int scrollX) {
        final Point pos = viewport.getViewPosition();
        // Returning early when the position is unchanged skips setViewPosition, which fires change
        // events and repaints.
        if (pos.x == scrollX) return;
        pos.x = scrollX;
        viewport.setViewPosition(pos);
    }

    @Override
    public Object getCellEditorValue() {
        return editorModel.getValue();
    }

    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value == null) {
            Asserts.fail();
        }
        // The incoming value is unwrapped through the table's data model before the component is
        // created. The JTable parameter shadows the field, so this.table is used here.
        @SuppressWarnings("unchecked")
        final T unwrapped = (T) this.table.getDataModel().unwrap(value);
        if (unwrapped == null) {
            Asserts.fail();
        }

        // A new panel is built for every edit, and the viewport's row colour shows through it
        // because the panel is not opaque.
        viewport.setView(new CellEditorPanel(this, editorModel.createComponent(unwrapped)));
        viewport.setBackground(LafTheme.TABLE.getRowColor(row, isSelected));

        return viewport;
    }
}
