/*
 * Split pane that rebuilds the owner's selected tab each time addNotify runs, so the content
 * reflects the context current at that moment.
 */
package com.alvero.views;

import com.alvero.ui.Orientation;
import com.alvero.ui.SplitPane;

class SplitContainer extends SplitPane {
    final TabbedContentPanel owner;

    SplitContainer(TabbedContentPanel owner, Orientation orientation) {
        super(orientation);
        this.owner = owner;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        owner.refreshSelectedTab();
    }
}
