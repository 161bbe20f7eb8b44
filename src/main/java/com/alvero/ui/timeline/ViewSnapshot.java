package com.alvero.ui.timeline;

import com.alvero.obfuscator.timeline.ScaleFactor;

/**
 * What the threads view last saw of its snapshot: the event tables' stamp, the telemetry stamp and
 * the time scale's factor. Two of them tell the model what to rebuild.
 */
final class ViewSnapshot {
    final int stamp;
    final int offset;
    final ScaleFactor scope;

    ViewSnapshot(final int stamp, final int offset, final ScaleFactor scope) {
        this.stamp = stamp;
        this.offset = offset;
        this.scope = scope;
    }
}
