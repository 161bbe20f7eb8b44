/*
 * Focus traversal policy that answers every query with the owning TabPane. Forward, backward,
 * first, last and default traversal within its cycle therefore all land on the pane itself.
 * TabPane installs it on itself and declares itself a focus cycle root, so this policy governs
 * traversal inside it.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

class TabFocusPolicy extends FocusTraversalPolicy {
    final TabPane tabbedPane;

    TabFocusPolicy(final TabPane tabbedPane) {
        super();
        this.tabbedPane = tabbedPane;
    }

    @Override
    public Component getComponentAfter(final Container focusCycleRoot, final Component aComponent) {
        return tabbedPane;
    }

    @Override
    public Component getComponentBefore(final Container focusCycleRoot, final Component aComponent) {
        return tabbedPane;
    }

    @Override
    public Component getFirstComponent(final Container focusCycleRoot) {
        return tabbedPane;
    }

    @Override
    public Component getLastComponent(final Container focusCycleRoot) {
        return tabbedPane;
    }

    @Override
    public Component getDefaultComponent(final Container focusCycleRoot) {
        return tabbedPane;
    }
}
