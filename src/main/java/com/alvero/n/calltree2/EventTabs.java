/*
 * Tab pane for the Events view on which no tab can be closed.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.TabPane;

class EventTabs extends TabPane {
    final EventsPanel owner;

    EventTabs(EventsPanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean isTabClosable(int index) {
        return false;
    }
}
