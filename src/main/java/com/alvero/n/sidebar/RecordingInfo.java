/*
 * A sidebar item for data that is not present: a text row followed by a help link for the given
 * topic. create picks the text depending on whether the snapshot is a plain HPROF snapshot.
 */
package com.alvero.n.sidebar;

import com.alvero.actions.HelpAction;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.HelpTopic;

public class RecordingInfo extends Item {
    final String label;
    /**
     * The help topic opened by the action in buildNode.
     */
    public final HelpTopic method;

    // Operations

    public RecordingInfo(String newLabel, HelpTopic newMethod) {
        if (newLabel == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (newMethod == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        label = newLabel;
        method = newMethod;
    }

    /**
     * Builds a fresh form each call: the label row first, then a help action row captioned by
     * getTitle.
     */
    public FormPanel2 buildNode() {
        FormPanel2 panel = new FormPanel2();
        panel.addLabelRow(label);
        panel.addRow(
            HelpAction.createHelpAction(method, HelpAction.helpIndexIcon, getTitle())
        );
        return panel;
    }

    // Factory methods

    public static RecordingInfo create(SnapshotDatabase project, HelpTopic newMethod) {
        if (project == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (newMethod == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        // HPROF snapshots get a two-line text with an embedded newline; others get "Not recorded".
        RecordingInfo method = new RecordingInfo(
            (project.isVanillaHprof() ? "Not available in HPROF\nsnapshots" : "Not recorded"),
            newMethod
        );

        if (method == null)
            throw new IllegalStateException("Method must not return null");
        return method;
    }

    /**
     * Also used as the help action's caption in buildNode.
     */
    public String getTitle() {
        return "How to record";
    }
}
