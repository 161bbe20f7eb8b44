/*
 * Menu action that serializes the trigger owning the current selection. It puts the text in a
 * titled split text panel with wrapping off. The selected node is resolved to its EventListener as
 * in cloning: actions go up to their parent, and entry, exit and exception nodes go up to their
 * trigger.
 */
package com.alvero.n.triggers;

import com.alvero.ui.PathMode;
import com.alvero.ui.SplitTextPanel;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

final class ExportSelectedTriggerAction extends ActionItem<UiContext> {
    final TriggerEditorPanel editor;

    public ExportSelectedTriggerAction(TriggerEditorPanel editor) {
        this.editor = editor;
        setNameAndMnemonic("Export Selected Trigger...");
    }

    @Override
    public void performAction(@NotNull UiContext ctx) {
        Object o = editor.actionTree.getSingleSelected();

        if (o instanceof Action) {
            o = editor.model.getParent(o);
        }

        final EventListener listener;
        // Any other selection is taken as the listener itself; the cast throws if it is some other
        // type.
        if (o instanceof EntryTriggerNode || o instanceof ExitTriggerNode || o instanceof MethodExceptionWrapper) {
            listener = (EventListener) editor.model.getParent(o);
        } else {
            listener = (EventListener) o;
        }

        if (listener == null) {
            Asserts.fail();
        }

        // Only this one listener is serialized, not the editor's whole list.
        final String s = listener.serialize();

        final SplitTextPanel panel = new SplitTextPanel(s, PathMode.NONE);
        panel.setWrapEnabled(false);
        panel.setTitle("Trigger Description");
    }

    @Override
    public void beforeAction(@NotNull UiContext ctx) {
        final Object o = editor.actionTree.getSingleSelected();
        // Null or marker selections have no trigger to export.
        setEnabled(o != null && !(o instanceof DisabledMarker) && !(o instanceof PlaceholderMarker));
    }
}
