/*
 * Hint item whose message and help topic go to RecordingInfo, while getTitle always returns one
 * fixed heading.
 */
package com.alvero.ui;

import com.alvero.n.sidebar.RecordingInfo;

class CaptureHintTab extends RecordingInfo {
    final HeapObjectsPanel _owner;

    CaptureHintTab(HeapObjectsPanel owner, String message, HelpTopic topic) {
        super(message, topic);
        _owner = owner;
    }

    @Override
    public String getTitle() {
        return "How to capture memory snapshot";

    }
}
