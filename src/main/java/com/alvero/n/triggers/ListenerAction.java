/*
 * Base for actions that add a new trigger built by a subclass. perform calls createListener and
 * appends the result to the editor's listeners. It then refreshes the tree and fully expands,
 * selects and focuses the new node.
 */
package com.alvero.n.triggers;

import com.alvero.actions.RecentSessionAction;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.probes.triggers.EventListener;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;

abstract class ListenerAction extends RecentSessionAction {
    final TriggerEditorPanel editor;

    public ListenerAction(TriggerEditorPanel editor, final String label, final String description) {
        this.editor = editor;
        setNameAndMnemonic(label);
        setShortDescription(description);
    }

    /**
     * Short form with no description; null is passed on as the short description.
     */
    public ListenerAction(TriggerEditorPanel editor, final String label) {
        this(editor, label, null);
    }

    /**
     * Called on each perform; the returned listener is added to the editor's list and then found
     * in the tree by value.
     */
    protected abstract EventListener createListener();

    public final void perform(@NotNull ViewContext ctx) {
        final EventListener listener = createListener();
        editor.listeners.add(listener);
        // refresh comes before expanding and selecting so the tree already contains the new
        // listener.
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
