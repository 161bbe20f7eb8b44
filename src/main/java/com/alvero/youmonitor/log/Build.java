/*
 * Describes one recorded build: its timing, status, events, artifacts, tests and timelines. The
 * default methods are built only on the abstract getters. They derive the duration, the display
 * name and per-test scores, and filter the event list by type, either into a sorted copy or
 * straight into a callback. Nothing here caches, so each helper call reads getItems, getInfo or
 * the lookups again.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.Assertions;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.internal.HostInfo;
import com.alvero.youmonitor.internal.PathResolver;
import com.alvero.youmonitor.internal.ProcessDetails;
import com.alvero.youmonitor.metrics.Aggregates;
import com.alvero.youmonitor.metrics.Timeline;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public interface Build {

    /**
     * Shared zero-length array for places that need an empty Build array without allocating one.
     */
    Build[] EMPTY = new Build[0];

    String getName();

    LogStatus getConfig();

    long getStartTime();

    long getEndTime();

    /**
     * Clamped at zero, so an end time earlier than the start gives 0 instead of a negative value:
     * start 100 and end 90 yield 0.
     */
    default long getDuration() {
        return Math.max(0, getEndTime() - getStartTime());
    }

    /**
     * Not clamped: a base earlier than the start time gives a negative result, so base 50 with
     * start 80 yields -30.
     */
    default long elapsedSince(final long base) {
        return base - getStartTime();
    }

    SessionStats getStatus();

    List<? extends Event> getItems();

    Build getParent();

    int getNumber();

    @Nullable ProcessDetails findArtifact(String name);

    @NotNull Collection<ProcessDetails> getArtifacts();

    PathResolver getInfo();

    @NotNull
    default String getDisplayName() {
        final PathResolver info = getInfo();
        // Without path info the name falls back to the build number, so number 7 gives "Build #7";
        // otherwise the resolver's directory is used.
        if (info == null) {
            final String result = "Build #" + getNumber();
            if (result == null) throw new IllegalStateException("Method must not return null");
            return result;
        } else {
            final String result = info.getDirectory();
            if (result == null) throw new IllegalStateException("Method must not return null");
            return result;
        }
    }

    @Nullable HostInfo findTest(String identifier);

    @NotNull Collection<HostInfo> getTests();

    int countOf(String displayName);

    @Nullable String getLabel(String name, int key);

    @Nullable Timeline findRecord(Event id);

    @Nullable Timeline findRecordByName(@NotNull String name);

    @Nullable
    default Aggregates getRecordView(@NotNull final String name) {
        if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final Timeline timeline = findRecordByName(name);
        // A missing timeline yields null. The score is handed over as a supplier, not a value, so
        // the test lookup is deferred until getAggregates calls it.
        return timeline == null ? null : timeline.getAggregates(() -> getScore(name));
    }

    default int getScore(@NotNull final String name) {
        if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final HostInfo test = findTest(name);
        // An unknown test name counts as 1 CPU, never 0.
        return test == null ? 1 : test.getCpuCount();
    }

    default @NotNull <K extends Event> ArrayList<K> getItemsOf(Class<K> type) {
        if (type == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final ArrayList<K> filtered = new ArrayList<>();
        for (final Event item : getItems()) {
            if (type.isInstance(item)) {
                filtered.add(type.cast(item));
            }
        }
        // Negating the comparison puts the longest duration first, unlike forEachOf, which keeps
        // getItems order.
        filtered.sort((o1, o2) -> -Assertions.compare(o1.getDuration(), o2.getDuration()));
        if (filtered == null) throw new IllegalStateException("Method must not return null");
        return filtered;
    }

    default <K extends Event> void forEachOf(final Class<K> type, final Consumer<? super K> listener) {
        if (type == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (listener == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        for (final Event item : getItems()) {
            if (type.isInstance(item)) {
                listener.accept(type.cast(item));
            }
        }
    }

}
