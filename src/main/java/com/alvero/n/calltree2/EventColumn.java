/*
 * Renders the Event cell: an extra leading icon for events that are not details, then the
 * container table's icon and full name, then the muted "#" and name id of the event.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventTable;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Icons;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;
import org.jetbrains.annotations.NotNull;

class EventColumn extends AbstractDataRenderer<TimelineEvent> {
  final TimelinePanel view;
  final EventTableModel table;

  public EventColumn(EventTableModel table, TimelinePanel view) {
    this.table = table;
    this.view = view;
  }

  @Override
  protected final void configure(@NotNull CellRenderState<? extends TimelineEvent> state) {
    TimelineEvent timelineEvent = state.value;
    // Only non-detail rows get this extra icon, so detail rows start with the table icon instead.
    if (!timelineEvent.isDetail()) {
      addIcon(Icons.callDiagFilled);
      addSpacing(Spacing.small);
    }
    EventTable eventTable = timelineEvent.container;

    addIcon(eventTable.getIcon());
    addSpacing(Spacing.small);
    setText(eventTable.getFullName());

    addSpacing(Spacing.small);
    setAction("#" + timelineEvent.getNameId(), StyledColor.MUTED);
  }
}
