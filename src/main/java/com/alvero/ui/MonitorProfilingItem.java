package com.alvero.ui;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class MonitorProfilingItem extends SnapshotCapturePanel {
    final MonitorProfilingAction owner;
    
    private final LabeledPanel monitorButton;
    
    public MonitorProfilingItem(final MonitorProfilingAction owner) {
        this.owner = owner;

        FormPanel2 content = new FormPanel2();
        // The title starts empty; updateLabel supplies the real text.
        monitorButton = new LabeledPanel("", content, ConfigHelpTopics.monitorProfiling);
        content.addLabelRow("Find thread synchronization issues (waiting, blocking)");
        add(monitorButton);
    }

    void updateLabel() {
        if (owner.profiler.hasStatusFlag(128L)) {
            monitorButton.setLabel("Stop Monitor Profiling");
        } else {
            monitorButton.setLabel("Start Monitor Profiling");
        }
    }
}
