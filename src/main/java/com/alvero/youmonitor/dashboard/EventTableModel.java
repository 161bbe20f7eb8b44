/*
 * Builds the Start, Duration and Name columns for EventLogPanel and supplies its rows. On the
 * timeline, the roots are the tree's descendant events with their children below. In the plain
 * list, the roots are the filtered events with their parents below. panel.options is read on every
 * call, so the rows follow the panel's current mode.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.UnexpectedValueException;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Tree model of EventLogPanel: the build's event tree on the timeline, or every event with its
 * back trace in the plain list.
 */
final class EventTableModel extends FilteredTreeModel<Event> {
  final EventLogPanel panel;
  final int nameColumn;
  private final RecursiveEventProvider tree;
  private final FilteredEventProvider list;

  EventTableModel(EventLogPanel panel) {
    super(Event.EMPTY_ARRAY);
    this.panel = panel;
    // Both providers are built up front over every event, and the mode only picks which one
    // answers.
    tree = new RecursiveEventProvider(panel.build, EventFilter.ACCEPT_ALL);
    list = new FilteredEventProvider(panel.build, EventFilter.ACCEPT_ALL);

    // One marker is shared by the Name column's comparator and its updater.
    Marker marker = new Marker();
    ArrayList<ColumnDefinition> columns = new ArrayList<>();
    // Each index is taken before its column is added, giving Start 0, Duration 1 and Name 2.
    int startColumn = columns.size();
    columns.add(new ColumnDefinition<>(EventTimeProvider.START_LABEL, panel.eventSelector.startComparator(this),
        panel.eventSelector.createTimelineColumn(panel.build, this), EventTimeProvider.START_TOOLTIP).withSortOrder(1));
    int durationColumn = columns.size();
    columns.add(new ColumnDefinition<>(EventTimeProvider.DURATION_LABEL, panel.eventSelector.durationComparator(InclusionMode.INCLUSIVE, this),
        panel.eventSelector.createDurationColumn(InclusionMode.INCLUSIVE, this, panel.buildNumber), EventTimeProvider.DURATION_TOOLTIP).withSortOrder(-1));
    nameColumn = columns.size();
    columns.add(new ColumnDefinition<Event>("Name", new EventComparator(marker), new EventListUpdater(panel, marker)));

    // The timeline opens sorted by Start, and the list by Duration.
    setColumns(columns, panel.options == DisplayMode.TIMELINE ? startColumn : durationColumn);
  }

  @Override
  protected Event[] getRoots() {
    switch (panel.options) {
      case TIMELINE:
        return tree.getDescendantEvents();
      case PLAIN_LIST:
        return list.getFilteredEvents();
      default:
        // Reached by any DisplayMode constant not handled above.
        throw new UnexpectedValueException(panel.options);
    }
  }

  @Override
  protected Event[] computeChildren(Event parent) {
    // Any mode other than TIMELINE shows parents as children, so the plain list reads as a back
    // trace.
    return panel.options == DisplayMode.TIMELINE ? tree.getChildren(parent) : list.getParents(parent);
  }

  @Override
  public void collectNodes(HashSet<Object> nodes, Event node) {
    EventTimeProvider.collectAncestors(nodes, node);
  }
}
