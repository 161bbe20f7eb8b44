/*
 * Tab pane for snapshot views that carries a SnapshotDatabase. It must be built on the event
 * dispatch thread. Each addTab inserts the new tab right after the selected one and selects it.
 * updateTabs sends a repaint request to every RepaintScheduler that ProfilerPanel.collectTabs
 * finds under a component.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.deadlock.RepaintScheduler;
import com.alvero.util.EdtCheck;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class TabbedPane extends TabPane {
    private final SnapshotDatabase settings;

    protected TabbedPane(SnapshotDatabase settings) {
        if (settings == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // Throws unless called on the event dispatch thread, as EdtCheck requires.
        EdtCheck.check();
        this.settings = settings;
    }

    @Override
    public final void addTab(String title, Component component) {
        addTab(title, null, component);
    }

    @Override
    public void addTab(String title, Icon icon, Component component) {
        if (title == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (component == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");

        // The tab goes in just after the current one. With no tab selected, getSelectedIndex is
        // -1, so the tab lands at index 0.
        insertTab(title, icon, component, null, getSelectedIndex() + 1);
        setSelectedComponent(component);
    }

    public final SnapshotDatabase getSettings() {
        return settings;
    }

    /**
     * Returns the same database as getSettings.
     */
    public final SnapshotDatabase clearFocusTarget() {
        return settings;
    }

    public static void updateTabs(JComponent parent) {
        if (parent == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        for (RepaintScheduler scheduler : ProfilerPanel.collectTabs(parent)) {
            // Every scheduler gets the same request(false, true) call.
            scheduler.request(false, true);
        }
    }
}
