/*
 * Menu action that prompts for trigger text in a multi-line panel, parses it, and appends the
 * parsed triggers after the existing ones.
 */
package com.alvero.n.triggers;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.probes.triggers.EventListener;
import com.alvero.util.CollectionUtils;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

final class ImportTriggersAction extends ActionItem<UiContext> {
    final TriggerEditorPanel editor;

    public ImportTriggersAction(TriggerEditorPanel editor) {
        this.editor = editor;
        setNameAndMnemonic("Import Triggers...");
    }

    @Override
    public void performAction(@NotNull UiContext ctx) {
        final MultiLineTextPanel panel = new MultiLineTextPanel();
        // Cancelling the prompt leaves the editor's triggers untouched.
        if (!panel.prompt("Import Triggers").isConfirmed()) {
            return;
        }

        // A new list of old then parsed triggers goes to setListeners, so existing triggers keep
        // their order and imported ones come last.
        final ArrayList<EventListener> list = new ArrayList<EventListener>();
        CollectionUtils.addAll(list, editor.listeners);
        CollectionUtils.addAll(list, EventListener.parse(panel.getText()));
        editor.setListeners(list.toArray(new EventListener[0]));
    }
}
