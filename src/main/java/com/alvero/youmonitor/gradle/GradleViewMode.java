/*
 * Selects whether Gradle events are shown as a timeline or a flat task list. toString returns the
 * label passed to each constant.
 */
package com.alvero.youmonitor.gradle;

public enum GradleViewMode {
    TIMELINE("Timeline"),
    TASK_LIST("Task list (with back traces)");

    private final String label;

    GradleViewMode(String label) {
        if (label == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
