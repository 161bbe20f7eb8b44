package com.alvero.treetable;

import com.alvero.ui.ActionTracker;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Runs the wrapped action, then calls ActionTracker.afterAction with the table; if the delegate
 * throws, afterAction is skipped. The enabled state is this wrapper's own AbstractAction state,
 * not the delegate's.
 */
final class WrappedAction extends AbstractAction {
    final Action delegate;
    final TreeTable owner;

    WrappedAction(Action delegate, TreeTable owner) {
        this.delegate = delegate;
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        delegate.actionPerformed(e);
        ActionTracker.afterAction(owner);
    }
}
