package com.alvero.ui;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class TriggersPanel extends SnapshotCapturePanel {
    final TriggersItem owner;
    
    public TriggersPanel(final TriggersItem owner) {
        this.owner = owner;
 
        FormPanel2 content = new FormPanel2();
        LabeledPanel triggersPanel = new LabeledPanel("Trigger Actions on Event", content, HelpTopics.triggers);
        content.addLabel("Configure actions to be automatically performed on:");
        content.addVerticalSpace(0.2);
        // Two spaces, a bullet character and two more spaces indent each line of the list below.
        String bullet = "  \u2022  ";
        content.addLabel(
            bullet + "Execution of particular method\n" +
                bullet + "Timer\n" +
                bullet + "High CPU usage\n" + 
                bullet + "High memory usage\n" +
                bullet + "Out of memory exception\n" +
                bullet + "JVM start\n" +
                bullet + "JVM exit"
        );
        add(triggersPanel);
    }
}
