/*
 * Reports whether the Gradle panel is in its flat task-list mode, reading the panel's current view
 * mode on each call.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.youmonitor.dashboard.EventTimeProvider;
import com.alvero.youmonitor.dashboard.ProfileNode;

class GradlePanelSelection extends EventTimeProvider<ProfileNode> {
    final GradleEventPanel panel;

    GradlePanelSelection(GradleEventPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public boolean isPlainList() {
        // True only for TASK_LIST. TIMELINE gives false.
        return panel.viewMode == GradleViewMode.TASK_LIST;
    }
}
