/*
 * Tab pane for TabbedContentPanel whose tabs can never be closed; it keeps a reference to its
 * owner.
 */
package com.alvero.views;

import com.alvero.ui.TabPane;

class TabbedPane extends TabPane {
    final TabbedContentPanel owner;

    TabbedPane(TabbedContentPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean isTabClosable(int index) {
        return false;
    }
}
