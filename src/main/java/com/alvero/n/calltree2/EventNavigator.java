/*
 * Opens or reuses an events tab so that a given event or point in time can be shown. getOrOpenTab
 * saves undo state for the focused context and then finds the tab. For a snapshot with a
 * controller, it looks in the profiler panel's tabs. Otherwise it first runs the events view
 * action and then looks in the context's tabbed pane. showEvent and showEventAt both go through
 * getOrOpenTab before they ask the panel to display something.
 */
package com.alvero.n.calltree2;

import com.alvero.actions.EventsView;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.ProfilerPanel;
import com.alvero.ui.TabPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.FocusContextFactory;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;

public final class EventNavigator {
    @NotNull
    private static EventsPanel findUnusedTab(@NotNull TabPane tabs) {
        for(int i = 0; i < tabs.getTabCount(); ++i) {
            Component component = tabs.getComponentAt(i);
            if(component instanceof EventsPanel) {
                EventsPanel panel = (EventsPanel)component;
                if(!panel.isSnapshot()) {
                    tabs.setSelectedIndex(i);
                    return panel;
                }
            }
        }

        throw new RuntimeException();
    }

    @NotNull
    public static EventsPanel getOrOpenTab(@NotNull SnapshotDatabase snapshot) {
        ViewContext context = FocusContextFactory.getInstance().getFocusContext();
        // Saved before the tab selection changes, so the move to the events tab can be undone.
        UndoManager.saveState(context);
        EventsPanel panel;
        // With a controller, the profiler panel reached from the focus context holds the tabs, and
        // that panel is asserted to be present.
        if(snapshot.getController() != null) {
            ProfilerPanel profilerPanel = context.getTree();
            if(profilerPanel == null) {
                Asserts.fail();
            }

            panel = findUnusedTab(profilerPanel.getTabs());
        } else {
            (new EventsView()).perform(context);
            panel = findUnusedTab(context.getRequiredTabbedPane());
        }

        return panel;
    }

    public static void showEvent(@NotNull ItemRef ref) {
        EventsPanel panel = getOrOpenTab(ref.container.store);
        panel.showEventsByTable(ref, true);
    }

    public static void showEventAt(@NotNull SnapshotDatabase snapshot, long time) {
        // Only non-negative times are accepted.
        if(time < 0L) {
            Asserts.fail();
        }

        EventsPanel panel = getOrOpenTab(snapshot);
        // Takes the event closest to the time from the timeline; if there is none, a
        // CleanupException is thrown instead of showing nothing.
        ItemRef ref = panel.timelinePanel.findNearestEvent(time);
        if(ref == null) {
            throw new CleanupException("No event to show");
        } else {
            panel.showTimelineEvent(ref);
        }
    }
}
