/*
 * Action that adds a fresh trigger of a given class. It builds the trigger through the class's
 * no-argument constructor, appends it to the editor's listeners and refreshes the tree. It then
 * fully expands, selects and focuses the new node. Its label comes from
 * TriggerEditorPanel.getLabel for that class.
 */
package com.alvero.n.triggers;

import com.alvero.actions.RecentSessionAction;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.probes.triggers.EventListener;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;

final class NewListenerAction extends RecentSessionAction {
    final TriggerEditorPanel editor;
    private final Class<? extends EventListener> listenerClass;

    /**
     * The raw Class parameter is stored unchecked; perform needs it to name an EventListener type
     * with an accessible no-argument constructor.
     */
    public NewListenerAction(TriggerEditorPanel editor, final Class listenerClass) {
        this.editor = editor;
        this.listenerClass = listenerClass;
        setNameAndMnemonic(TriggerEditorPanel.getLabel(listenerClass));
    }

    public void perform(@NotNull ViewContext ctx) {
        final EventListener listener;
        try {
            listener = listenerClass.newInstance();
        } catch (Exception e) {
            // Any reflective failure, such as a missing constructor or an abstract class, is
            // rethrown unchecked with the cause kept.
            throw new RuntimeException(e);
        }
        editor.listeners.add(listener);
        editor.refresh();
        editor.actionTree.expandToDepth(listener, Integer.MAX_VALUE);
        editor.actionTree.selectValue(listener);
        SwingUtils.focusComponent((Component) editor.actionTree);
    }

    @Override
    public void performAction(@NotNull UiContext ctx) {
        perform((ViewContext) ctx);
    }
}
