/*
 * Default action for a process node, bound to plain Enter, which connects with no custom agent
 * options. Its label reads Connect when the agent is already active and Attach and Connect
 * otherwise.
 */
package com.alvero.attach.ui;

import com.alvero.attach.ProcessInfo2;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

final class ConnectAction extends ActionItem<UiContext> {
    final ProcessNode node;

    public ConnectAction(ProcessNode node) {
        this.node = node;
        this.setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }

    @Override
    public void performAction(@NotNull UiContext context) {
        // A null options string goes through rename to the parent connection's connect call.
        this.node.rename((String)null);
    }

    @Override
    public void beforeAction(@NotNull UiContext context) {
        ProcessInfo2 process = this.node.getProcess();
        // The action is always enabled; only its label changes with the agent state.
        this.setEnabled(true);
        if (process.isAgentActive()) {
            this.setNameAndMnemonic("Connect");
        } else {
            this.setNameAndMnemonic("Attach and Connect");
        }

    }
}
