/*
 * Hint item that passes its title and help topic to RecordingInfo, while getTitle returns a fixed
 * heading.
 */
package com.alvero.ui;

import com.alvero.n.sidebar.RecordingInfo;

class SnapshotOnlyTab extends RecordingInfo {
    final HeapObjectsPanel _owner;

    SnapshotOnlyTab(HeapObjectsPanel owner, String title, HelpTopic help) {
        super(title, help);
        this._owner = owner;
    }

    @Override
    public String getTitle() {
        return "How to capture memory snapshot";

    }
}
