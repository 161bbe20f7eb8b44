/*
 * Renders the Stack Trace cell. The "-" placeholder is shown as plain text; any other text is
 * drawn code-styled, with an "Open full stack" hint when the cell is focused. Activating the cell
 * opens the thread stack-trace dialog for the view's current selection.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;
import org.jetbrains.annotations.NotNull;

class StackTraceColumn extends AbstractDataRenderer<TimelineEvent> {
  final TimelinePanel view;
  final EventTableModel table;

  public StackTraceColumn(EventTableModel eventTableModel, TimelinePanel view) {
    this.table = eventTableModel;
    this.view = view;
  }

  @Override
  protected final void configure(@NotNull CellRenderState<? extends TimelineEvent> state) {
    TimelineEvent event = state.value;
    String text = table.view.getDetailText(event);
    // "-" stays plain text, so rows without a stack get no code style and no hint.
    if ("-".equals(text)) {
      setText(text);
    } else {
      setAction(text, StyledColor.CODE);
      if (state.focused) {
        addText("Open full stack");
      }
    }
  }

  protected void openFullStack(@NotNull TreeTable<? extends TimelineEvent> table, @NotNull TimelineEvent event) {
    // A new action is built on each call; it reads the selection of the view's eventTree rather
    // than the event argument, so the dialog shows the selected row.
    new ThreadStackTraceAction(this.table.view).showStackTrace();
  }

  @Override
  protected void checkArguments(@NotNull TreeTable<? extends TimelineEvent> table, final @NotNull TimelineEvent selected) {
    openFullStack(table, selected);
  }
}
