/*
 * Stack-trace action for the timeline event tree. A row maps to its event's container table, and
 * the stack id is read from the frame column at the event's slot.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.Column;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.EventTable;
import org.jetbrains.annotations.Nullable;

final class ThreadStackTraceAction extends StackTraceAction {

  final TimelinePanel view;

  public ThreadStackTraceAction(TimelinePanel view) {
    super(view.eventTree, view.snapshot);
    this.view = view;
  }

  @Override
  protected @Nullable EventTable getEvent(Object row) {
    // Rows that are not TimelineEvents yield null, which keeps the action disabled.
    return !(row instanceof TimelineEvent) ? null : ((TimelineEvent) row).container;
  }

  @Override
  protected void addStacks(Object row, @Nullable Column column, EventRef stacks) {
    if (!(row instanceof TimelineEvent)) return;
    int frame = column.getIntValue(((TimelineEvent) row).slot);
    // Only positive frame ids are marked; 0 or a negative id marks nothing, so the dialog shows
    // "No stacks to show".
    if (frame > 0) {
      stacks.mark(frame);
    }
  }
}
