/*
 * Tree model behind the timeline event table. The constructor defines six columns, each pairing a
 * header, a comparator and a renderer; the text-based columns also set a match mode for filtering.
 * Root rows come from the view's model node 0, and the children of a row come from the model node
 * at that row's slot, both built by view.toEvents.
 */
package com.alvero.n.calltree2;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.MatchMode;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;

final class EventTableModel extends FilteredTreeModel<TimelineEvent> {
  /**
   * Tree paths use the event's index, not the event object, to identify each row.
   */
  public final @Override @NotNull Object toPathComponent(@NotNull TimelineEvent node) {
    return node.index;
  }

  final TimelinePanel view;

  public EventTableModel(TimelinePanel view) {
    // Starts with no rows; the real rows are supplied later through getRoots and computeChildren.
    super(new TimelineEvent[0]);
    this.view = view;

    ArrayList<ColumnDefinition<?>> columns = new ArrayList<>();

    ColumnDefinition<TimelineEvent> table = new ColumnDefinition<>("Event", (e1, e2) -> Assertions.compare(e1.container.getFullName(), e2.container.getFullName()), new EventColumn(this, view));
    table.resizable = false;
    columns.add(table);
    // Counted right after the Event column is added, so the value is 1, and it is passed to
    // setColumns as the number of leading columns.
    int stubColumnCount = columns.size();

    columns.add(new ColumnDefinition<>("Time Range", new EventStartComparator(), new TimeRangeRenderer(view)));

    columns.add(new ColumnDefinition<>("Time (ms)", (e1, e2) -> Assertions.compare(view.getElapsedMillis(e1), view.getElapsedMillis(e2)), new DurationColumn(this, view), null, MatchMode.VALUE));

    // Sorting uses TimelinePanel.textOf, the same text ThreadColumn displays, so the sort order
    // matches what is shown.
    columns.add(new ColumnDefinition<>("Thread", Comparator.comparing((TimelineEvent e) -> TimelinePanel.textOf(view, e)), new ThreadColumn(this, view), null, MatchMode.TEXT));

    columns.add(new ColumnDefinition<>("Stack Trace", Comparator.comparing((TimelineEvent e) -> view.getDetailText(e)), new StackTraceColumn(this, view), null, MatchMode.TEXT));

    ColumnDefinition<TimelineEvent> detail = new ColumnDefinition<>("Detail", (e1, e2) -> Assertions.compare(view.descriptions.getText(e1), view.descriptions.getText(e2)), new DetailColumn(this, view), null, MatchMode.TEXT);
    columns.add(detail);
    // Detail gets preferredWidth 1 and every other column 0.
    for (ColumnDefinition<?> column : columns) {
      column.preferredWidth = (column == detail ? 1 : 0);
    }

    setColumns(columns, stubColumnCount);
  }

  @Override
  protected @NotNull TimelineEvent[] getRoots() {
    // Roots pass true to toEvents, while children below pass false.
    return view.toEvents(view.model.nodeAt(0), true);
  }

  @Override
  protected TimelineEvent @NotNull [] computeChildren(@NotNull TimelineEvent row) {
    return view.toEvents(view.model.nodeAt(row.slot), false);
  }
}
