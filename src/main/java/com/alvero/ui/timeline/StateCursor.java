/*
 * A mutable holder that ThreadStateTrack.newCursor creates and addState overwrites, so one cursor
 * can be reused across samples.
 */
package com.alvero.ui.timeline;

/**
 * One telemetry sample of a thread, as filled in by ThreadStateTrack.addState: the CPU time the
 * thread used in the sample and the length of the sample, both held in nanoseconds (-1 when
 * unknown). The accessors give milliseconds, the unit the stack traces' CPU line formats.
 */
final class StateCursor {
    final ThreadStateTrack track;
    /**
     * Both indices stay -1 until addState first fills the cursor.
     */
    int stateIndex = -1;
    int blockIndex = -1;
    long cpuTime = -1;
    long duration = -1;

    StateCursor(final ThreadStateTrack track) {
        this.track = track;
    }

    long cpuUsage() {
        // Integer division truncates: 2,500,000 ns gives 2 ms, and -1 stays -1.
        return cpuTime < 0 ? -1 : cpuTime / 1000000L;
    }

    long sampleDuration() {
        return duration < 0 ? -1 : duration / 1000000L;
    }
}
