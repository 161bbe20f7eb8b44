/*
 * Menu action that clones the selected trigger action. It copies the action by serializing and
 * reparsing it, adds the copy to the same parent's action list, rebuilds the tree, then selects
 * and focuses the copy. It is enabled only while the single selected node is an Action.
 */
package com.alvero.n.triggers;

import com.alvero.actions.RecentSessionAction;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.probes.triggers.Serialization;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;

final class DuplicateActionAction extends RecentSessionAction {
    final TriggerEditorPanel editor;

    public DuplicateActionAction(TriggerEditorPanel editor) {
        this.editor = editor;
        setNameAndMnemonic("Clone Action");
        setShortDescription("Duplicate Selected Action");
    }

    public void duplicate(@NotNull ViewContext ctx) {
        // The cast relies on updateEnabled having enabled this only for an Action selection.
        final Action action = (Action) editor.actionTree.getSingleSelected();
        final Object parent = editor.model.getParent(action);

        // Serializing then parsing gives a copy that shares no state with the original; a null
        // parse fails the assertion.
        final Action newAction = Action.parse(Serialization.serialize(action));
        if (newAction == null) {
            Asserts.fail();
        }

        // The copy joins its original's parent list; refresh runs before selectValue so the tree
        // holds the new node.
        editor.getActions2(parent).add(newAction);
        editor.refresh();
        editor.actionTree.selectValue(newAction);
        SwingUtils.focusComponent((Component) editor.actionTree);
    }

    public void updateEnabled(@NotNull ViewContext ctx) {
        setEnabled(editor.actionTree.getSingleSelected() instanceof Action);
    }

    @Override
    public void performAction(@NotNull UiContext ctx) {
        duplicate((ViewContext) ctx);
    }

    @Override
    public void beforeAction(@NotNull UiContext ctx) {
        updateEnabled((ViewContext) ctx);
    }
}
