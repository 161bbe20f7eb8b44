/*
 * Menu action that clones the trigger owning the current selection. From an action, an entry, exit
 * or exception node, or the trigger itself, it walks up to the EventListener. It copies that
 * listener by serializing and parsing it, appends the copy to the editor's listeners and
 * refreshes. It then expands the copy fully and selects it.
 */
package com.alvero.n.triggers;

import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;

final class DuplicateTriggerAction extends ActionItem<UiContext> {
    final TriggerEditorPanel editor;

    public DuplicateTriggerAction(TriggerEditorPanel editor) {
        this.editor = editor;
        setNameAndMnemonic("Clone Trigger");
        setShortDescription("Add Duplicate of Selected Trigger");
    }

    @Override
    public void performAction(@NotNull UiContext ctx) {
        Object o = editor.actionTree.getSingleSelected();

        // An action is lifted one level first; if that lands on an entry, exit or exception node,
        // the next step lifts it again to the trigger.
        if (o instanceof Action) {
            o = editor.model.getParent(o);
        }

        final EventListener listener;
        if (o instanceof EntryTriggerNode || o instanceof ExitTriggerNode || o instanceof MethodExceptionWrapper) {
            listener = (EventListener) editor.model.getParent(o);
        } else {
            listener = (EventListener) o;
        }

        if (listener == null) {
            Asserts.fail();
        }

        // Parsing returns an array; only its first element is kept as the clone.
        final EventListener clone = EventListener.parse(listener.serialize())[0];
        editor.listeners.add(clone);
        editor.refresh();
        // Integer.MAX_VALUE expands every level below the copy.
        editor.actionTree.expandToDepth(clone, Integer.MAX_VALUE);
        editor.actionTree.selectValue(clone);
        SwingUtils.focusComponent((Component) editor.actionTree);
    }

    @Override
    public void beforeAction(@NotNull UiContext ctx) {
        final Object o = editor.actionTree.getSingleSelected();
        // Null and marker rows have no trigger to clone, so they disable the action.
        setEnabled(o != null && !(o instanceof DisabledMarker) && !(o instanceof PlaceholderMarker));
    }
}
