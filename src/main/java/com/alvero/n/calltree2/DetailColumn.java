/*
 * Renders the Detail cell of a timeline event. An "[Exception]" marker is added when the event's
 * container records an exception at the event's slot, followed by the description text. Focused
 * cells also get a tooltip payload, and expanded cells get a full-text filter command; both are
 * built from the description combined with the exception.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.FullTextFilter;
import com.alvero.n.tooltip.TooltipManager;
import org.jetbrains.annotations.NotNull;

class DetailColumn extends AbstractDataRenderer<TimelineEvent> {
  final TimelinePanel view;
  final EventTableModel table;

  public DetailColumn(EventTableModel eventTableModel, TimelinePanel view) {
    this.table = eventTableModel;
    this.view = view;
  }

  @Override
  protected final void configure(@NotNull CellRenderState<? extends TimelineEvent> state) {
    TimelineEvent timelineEvent = state.value;

    // A non-null result means an exception is recorded at this slot; it is reused below to build
    // the full detail text.
    String file = timelineEvent.container.getExceptionAt(timelineEvent.slot);
    if (file != null) {
      setAction("[Exception]", StyledColor.ERROR);
      addSpacing(Spacing.small);
    }

    String text = view.descriptions.getText(timelineEvent);
    setText(text);

    boolean focused = state.focused;
    boolean expanded = state.expanded;

    // The combined text is built only for focused or expanded cells, so ordinary rows skip that
    // work.
    if (focused || expanded) {
      String totalDetailText = view.descriptions.getTextWithException(timelineEvent, file);
      // An empty detail text leaves no tooltip payload on the focused cell.
      if (focused && !totalDetailText.isEmpty()) {
        state.payload = TooltipManager.wrapText(totalDetailText, 10000) + "\n\nHint: double click the row to open the text in a window";
      }
      if (expanded) {
        state.command = FullTextFilter.create(totalDetailText);
      }
    }
  }
}
