/*
 * Menu action that serializes every trigger in the editor into one text and shows it in a titled
 * split text panel with wrapping off. It is enabled only while the editor holds at least one
 * trigger.
 */
package com.alvero.n.triggers;

import com.alvero.ui.PathMode;
import com.alvero.ui.SplitTextPanel;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.probes.triggers.EventListener;
import org.jetbrains.annotations.NotNull;

final class ExportTriggersAction extends ActionItem<UiContext> {
    final TriggerEditorPanel editor;

    public ExportTriggersAction(TriggerEditorPanel editor) {
        this.editor = editor;
        setNameAndMnemonic("Export Triggers...");
    }

    @Override
    public void performAction(@NotNull UiContext ctx) {
        // serializeListeners turns the whole listener list into a single description text.
        final String s = EventListener.serializeListeners(editor.getListeners());

        final SplitTextPanel panel = new SplitTextPanel(s, PathMode.NONE);
        panel.setWrapEnabled(false);
        panel.setTitle("Trigger Description");
    }

    @Override
    public void beforeAction(@NotNull UiContext ctx) {
        setEnabled(!editor.listeners.isEmpty());
    }
}
