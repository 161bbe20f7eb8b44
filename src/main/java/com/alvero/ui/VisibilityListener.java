/*
 * Registers itself as a HierarchyListener on at most one component and turns SHOWING_CHANGED
 * events into callbacks. attach replaces any earlier component, detach unregisters, and the
 * callbacks do nothing by default, so subclasses override only the ones they need.
 */
package com.alvero.ui;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;

/**
 * Watches one component's showing state: beforeShow, onShow and onVisible run when it becomes
 * showing, onHide when it stops. A listener built without a component is attached later.
 */
public abstract class VisibilityListener implements HierarchyListener {
    private JComponent component;

    protected VisibilityListener() {
    }

    protected VisibilityListener(JComponent component) {
        attach(component);
    }

    public final void attach(JComponent component) {
        detach();
        this.component = component;
        component.addHierarchyListener(this);
    }

    public final void detach() {
        if (component != null) {
            component.removeHierarchyListener(this);
            component = null;
        }
    }

    @Override
    public final void hierarchyChanged(HierarchyEvent e) {
        // Other hierarchy changes are ignored, as are events that arrive after detach has cleared
        // the component.
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0 || component == null) {
            return;
        }
        if (component.isShowing()) {
            // For one showing change, the three show hooks always run in this order.
            beforeShow();
            onShow();
            onVisible();
        } else {
            onHide();
        }
    }

    protected void beforeShow() {
    }

    protected void onShow() {
    }

    protected void onVisible() {
    }

    protected void onHide() {
    }
}
