/*
 * Caches per-row event descriptions for the timeline in a WeakHashMap keyed by ItemRef, so an
 * entry can be dropped once its key is no longer strongly reachable. entryFor builds each entry on
 * first use from TimelinePanel.describeEvent. getText returns that one-line text, and
 * getTextWithException derives a multi-line form and caches it inside the same entry.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.ItemRef;
import com.alvero.util.StringUtils;

import java.util.Objects;
import java.util.WeakHashMap;

class EventTextCache {

    private final WeakHashMap<ItemRef, EventTextEntry> entries;

    private EventTextCache() {
        this.entries = new WeakHashMap();
    }

    public /** @NotNull */ String getText(/** @NotNull */ ItemRef row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        String text = this.entryFor(row).text;
        if (text == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return text;
    }

    public /** @NotNull */ String getTextWithException(/** @NotNull */ ItemRef row, String exception) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        EventTextEntry entry = this.entryFor(row);
        // The multi-line text is rebuilt when it is absent or when the exception differs from the
        // one it was built with, so alternating exceptions for one row rebuild it on every call.
        if (entry.cachedText == null || !Objects.equals(entry.exception, exception)) {
            // Each " — " separator between an event and its ancestors becomes a line break, so "a
            // b — parent" turns into "a   b\nparent".
            String cachedText = StringUtils.replace(entry.text, " \u2014 ", "\n");
            if (exception != null) {
                cachedText = cachedText + "\n\nException:\n" + exception;
            }

            entry.cachedText = cachedText;
            entry.exception = exception;
        }

        String result = entry.cachedText;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    private /** @NotNull */ EventTextEntry entryFor(/** @NotNull */ ItemRef row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            EventTextEntry entry = this.entries.get(row);
            if (entry == null) {
                // New entries start with no exception and no multi-line text.
                entry = new EventTextEntry(TimelinePanel.describeEvent(row.container, row.slot), null);
                this.entries.put(row, entry);
            }

            if (entry == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return entry;
            }
        }
    }

    public EventTextCache(CpuUsageRespectingThreadsAction ignored) {
        this();
    }

}
