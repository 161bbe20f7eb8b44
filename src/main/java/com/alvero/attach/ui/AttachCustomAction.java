/*
 * Menu action for one process node that opens the agent options dialog and then attaches with the
 * chosen options. It is bound to Shift+Enter and turns off once an agent is loaded.
 */
package com.alvero.attach.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

final class AttachCustomAction extends ActionItem<UiContext> {
    final ProcessNode node;

    public AttachCustomAction(ProcessNode node) {
        this.node = node;
        this.setNameAndMnemonic("Attach with Custom Options and Connect...");
        this.setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK));
    }

    @Override
    public void performAction(@NotNull UiContext context) {
        this.node.promptAttach();
    }

    @Override
    public void beforeAction(@NotNull UiContext context) {
        // Runs before each use, so the action greys out as soon as the process reports an active
        // agent.
        this.setEnabled(!this.node.process.isAgentActive());
    }
}
