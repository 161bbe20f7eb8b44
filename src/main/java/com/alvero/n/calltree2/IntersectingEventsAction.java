/*
 * Base action that opens a new "Events in Range" tab holding the events chosen by the subclass's
 * filter, then shows the subclass's selected event table in that tab. The respectThreads flag is
 * fixed at construction: it picks the menu label and is handed to getEventSource. beforeAction
 * enables the action only while getSelectedEvent returns non-null. performAction requires a
 * ViewContext that has a tabbed pane.
 */
package com.alvero.n.calltree2;

import com.alvero.actions.RecentSessionAction;
import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IntersectingEventsAction extends RecentSessionAction {

  private final SnapshotDatabase data;
  private final EventsPanel eventsPanel;
  private final boolean respectThreads;

  protected IntersectingEventsAction(@NotNull SnapshotDatabase data, @NotNull EventsPanel eventsPanel, boolean respectThreads) {
    this.data = data;
    this.eventsPanel = eventsPanel;
    this.respectThreads = respectThreads;

    if (respectThreads) {
      setNameAndMnemonic("View in New Tab (Respecting Threads)");
    } else {
      setNameAndMnemonic("View in New Tab (In All Threads)");
    }

    setShortDescription("Open new 'Events' tab with intersecting and dependent events");
  }

  protected abstract @NotNull EventFilter getEventSource(boolean respectThreads);

  protected abstract @Nullable EventTable getSelectedEvent();

  final public void openEventsInNewTab(@NotNull ViewContext ctx) {
    TabbedPane tabbedPane = ctx.getTabbedPane();
    // Without a tabbed pane the action stops here, before any panel is created or refreshed.
    if (tabbedPane == null) {
      throw new CleanupException("This action is available in captured snapshots only");
    }

    // The refresh runs before the filter and the new panel are built from the current timeline.
    eventsPanel.timelinePanel.refresh();

    EventFilter filter = getEventSource(respectThreads);

    // The new panel gets the current panel's event map and TableScope.ALL, combined with the
    // subclass filter.
    final EventsPanel newEventsPanel = new EventsPanel(data, filter, eventsPanel.collectEventMap(), TableScope.ALL, null);
    tabbedPane.addTab("Events in Range", EventsPanel.EVENTS_ICON, newEventsPanel);

    EventTable selectedEvent = getSelectedEvent();
    // updateEnabled keeps the action disabled without a selection, so a null here is treated as an
    // assertion failure.
    if (selectedEvent == null) {
      Asserts.fail();
    }
    // The UI state is saved after the tab is added and before the new panel moves to the selected
    // table.
    UndoManager.saveState(ctx);

    newEventsPanel.showEventsByTable(ItemRef.of(selectedEvent), false);
  }

  final public void updateEnabled(@NotNull ViewContext ctx) {
    setEnabled(getSelectedEvent() != null);
  }

  @Override
  public void performAction(@NotNull UiContext context) {
    openEventsInNewTab((ViewContext) context);
  }

  @Override
  public void beforeAction(@NotNull UiContext context) {
    updateEnabled((ViewContext) context);
  }
}
