/*
 * Selects how the Ant event log lays out its rows. The label passed to each constant is the text
 * that toString returns, and a null label is rejected.
 */
package com.alvero.youmonitor.ant;

public enum EventMode {
    TIMELINE("Timeline"),
    GROUP_BY_TASK("Task list (with back traces)"),
    PLAIN_LIST("List of all events (with back traces)");

    private final String label;

    EventMode(String label) {
        if (label == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
