package com.alvero.ui;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class TransferSnapshotsPanel extends SnapshotCapturePanel {
    final TransferSnapshotsItem owner;
    
    public TransferSnapshotsPanel(final TransferSnapshotsItem owner) {
        this.owner = owner;

        FormPanel2 content = new FormPanel2();
        LabeledPanel transferPanel = new LabeledPanel("Transfer Remote Snapshots", content, HelpTopics.excessiveGc);
        // Embedded newlines split the text into lines; the "\n" that starts the second part leaves
        // a blank line after the first sentence.
        String text = 
                "Transfer from the remote machine the snapshots missing on your local machine.\n"
                + "\nUse this feature to access snapshots automatically created via triggers or the profiler API,"
                + "\nor memory snapshots which you did not immediately transfer after you captured them.";
        content.addLabelRow(text);
        add(transferPanel);
    }
}
