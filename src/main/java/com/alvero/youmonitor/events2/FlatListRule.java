/*
 * Column behaviour for the event table, answering isPlainList from the owning panel's mode: true
 * for PLAIN_LIST and GROUP_BY_PHASE, false for TIMELINE.
 */
package com.alvero.youmonitor.events2;

import com.alvero.youmonitor.dashboard.EventTimeProvider;
import com.alvero.youmonitor.dashboard.ProfileNode;
import org.jetbrains.annotations.NotNull;

class FlatListRule extends EventTimeProvider<ProfileNode> {

    FlatListRule(@NotNull EventLogPanel panel) {
        this.panel = panel;
    }

    final EventLogPanel panel;

    @Override
    public boolean isPlainList() {
        ViewMode m = panel.mode;
        return m == ViewMode.PLAIN_LIST || m == ViewMode.GROUP_BY_PHASE;
    }
}
