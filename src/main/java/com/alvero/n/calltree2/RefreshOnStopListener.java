/*
 * Visibility listener that, when the component is shown, applies any rebuild the call tree
 * deferred while hidden, without marking it stale itself.
 */
package com.alvero.n.calltree2;

import javax.swing.JComponent;

import com.alvero.ui.VisibilityListener;

class RefreshOnStopListener
        extends VisibilityListener {
    final CallTreeView panel;

    RefreshOnStopListener(CallTreeView view, JComponent relatedComponent) {
        super(relatedComponent);
        this.panel = view;
    }

    @Override
    protected void onShow() {
        this.panel.refresh(false);
    }
}
