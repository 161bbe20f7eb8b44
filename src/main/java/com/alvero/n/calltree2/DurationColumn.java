/*
 * Renders the right-aligned "Time (ms)" cell of a timeline event from the view's elapsed
 * milliseconds.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.StyledColor;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.FullTextFilter;
import com.alvero.treetable.HorizontalAlignment;
import org.jetbrains.annotations.NotNull;

class DurationColumn extends AbstractDataRenderer<TimelineEvent> {
  final TimelinePanel view;
  final EventTableModel table;

  public DurationColumn(EventTableModel eventTableModel, TimelinePanel view) {
    this.table = eventTableModel;
    this.view = view;
  }

  @Override
  protected final void configure(@NotNull CellRenderState<? extends TimelineEvent> state) {
    TimelineEvent timelineEvent = state.value;
    long elapsedMillis = table.view.getElapsedMillis(timelineEvent);
    // -1 marks an event with no end; such rows show "<Not closed>" and return before any filter
    // command is set.
    if (elapsedMillis == -1) {
      setText("<Not closed>");
      return;
    }
    String text = Formats.formatInteger(elapsedMillis);
    // Zero durations are drawn muted and positive ones in the regular color, e.g. 0 is grey and 12
    // is regular.
    setAction(text, elapsedMillis > 0 ? StyledColor.REGULAR : StyledColor.MUTED);
    if (state.expanded) {
      state.command = FullTextFilter.create(text);
    }
  }

  @Override
  public @NotNull HorizontalAlignment getHorizontalAlignment() {
    return HorizontalAlignment.RIGHT;
  }
}
