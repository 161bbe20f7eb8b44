/*
 * Indexed store of records with per-record start times, totals, nesting depth, and timeline and
 * clock-mode settings. Listener registration does nothing by default, so a source that keeps the
 * defaults never notifies listeners.
 */
package com.alvero.snapshot;

import com.alvero.obfuscator.timeline.ClockMode;
import com.alvero.obfuscator.timeline.TimeScale;
import org.jetbrains.annotations.NotNull;

public interface RecordSource<RecordType> {
    default void addListener(@NotNull RecordListener<RecordType> listener) {
    }

    default void removeListener(@NotNull RecordListener<RecordType> listener) {
    }

    int getCount();

    int getDepth();

    @NotNull
    RecordType getRecord(int index);

    long getStartTime(int index);

    long getTotalTime();

    long getTotalCount();

    @NotNull
    TimeScale getTimeline();

    void setTimeline(@NotNull TimeScale timeline);

    @NotNull
    ClockMode getSamples();

    void setSamples(@NotNull ClockMode samples);
}
