/*
 * Cell editor whose width is always the current width of the table column fixed at construction.
 * The width is read from the table each time CellEditorPanel asks for its preferred size.
 */
package com.alvero.treetable;

final class FixedWidthCellEditor<T> extends TableCellEditorBase<T> {
    private final int column;

    public FixedWidthCellEditor(TreeTable<T> table, ValueRenderer<T> editorModel, int column) {
        super(table, editorModel);

        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (editorModel == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        this.column = column;
    }

    @Override
    protected int computeWidth(CellEditorPanel panel) {
        return table.getColumnWidth(column);
    }
}
