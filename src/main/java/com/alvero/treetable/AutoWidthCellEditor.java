/*
 * Cell editor whose width follows its editor component: computeWidth returns the preferred width
 * of the panel's only child, and CellEditorPanel reports that as its own preferred width.
 */
package com.alvero.treetable;

final class AutoWidthCellEditor<T> extends TableCellEditorBase<T> {
    public AutoWidthCellEditor(TreeTable<T> table, ValueRenderer<T> editorModel) {
        super(table, editorModel);

        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (editorModel == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }

    @Override
    protected int computeWidth(CellEditorPanel panel) {
        return panel.getComponent(0).getPreferredSize().width;
    }
}
