/*
 * Renders the Thread cell from TimelinePanel.textOf, the same text the Thread column sorts by.
 * Expanded cells also get a full-text filter command built from that text.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.FullTextFilter;
import org.jetbrains.annotations.NotNull;

class ThreadColumn extends AbstractDataRenderer<TimelineEvent> {
  final TimelinePanel view;
  final EventTableModel table;

  public ThreadColumn(EventTableModel eventTableModel, TimelinePanel view) {
    this.table = eventTableModel;
    this.view = view;
  }

  @Override
  protected final void configure(@NotNull CellRenderState<? extends TimelineEvent> state) {
    TimelineEvent timelineEvent = state.value;

    String text = TimelinePanel.textOf(table.view, timelineEvent);
    setText(text);
    if (state.expanded) {
      state.command = FullTextFilter.create(text);
    }
  }
}
