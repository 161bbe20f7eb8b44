/*
 * Menu action that copies the first tree table found inside a given component to the clipboard;
 * ActionBar passes itself, so the action copies the table shown in that dialog.
 */
package com.alvero.n.calltree2;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.SwingUtils;

import javax.swing.JComponent;

class CopyToClipboardAction extends ActionItem<UiContext> {
    private final JComponent component;

    public CopyToClipboardAction(JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.component = component;
        setNameAndMnemonic("_Copy to clipboard");
    }

    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        TreeTable treeTable = SwingUtils.findDescendant(TreeTable.class, component);
        // If the component holds no tree table, the action does nothing.
        if (treeTable != null) {
            SwingUtils.copyTable(treeTable);
        }
    }
}
