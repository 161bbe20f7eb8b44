/*
 * The three layouts the event log can use, each carrying the display text that toString returns.
 */
package com.alvero.youmonitor.events2;

import org.jetbrains.annotations.NotNull;

public enum ViewMode {

    TIMELINE("Timeline"),

    GROUP_BY_PHASE("Lifecycle phases (with back traces)"),

    PLAIN_LIST("List of all events (with back traces)");

    @NotNull
    private final String label;

    ViewMode(@NotNull String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
