/*
 * Concrete controller for the timeline rows. It maps an x to time through the graph component's
 * tick scale, treats a strip of 1.5 spacing units at each side of the row scroll area as the
 * auto-scroll edges, and scrolls by moving the selection to a new time. Click and hover points
 * prefer an item already selected in the view under the pointer, and otherwise pick whichever is
 * nearer in time: the nearest event cell or the nearest record.
 */
package com.alvero.ui.timeline;

import com.alvero.deadlock.GraphUtils;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class ScrollingMouseController extends AbstractMouseController {
  final TimelinePanel timeline;
  final TimeModel timeScale;
  final TimelineLayerUI owner;

  public ScrollingMouseController(TimelineLayerUI owner
                                , JComponent component
                                , SelectionModel selectionModel
                                , TimeModel timeRange
                                , TimelinePanel timeline
                                , TimeModel timeScale
  ) {
    super(component, selectionModel, timeRange);
    this.owner = owner;
    this.timeline = timeline;
    this.timeScale = timeScale;
  }

  /**
   * True only when the pointer is over an RichLabel item whose style is underlined. A press there
   * produces no click action.
   */
  private boolean isOverExpander(MouseEvent event) {
    Component component = event.getComponent();
    if (component instanceof RichLabel) {
      RichLabel store = (RichLabel)component;
      int index = store.indexAt(event.getX(), event.getY());
      if (index != -1) {
        StyledColor style = store.getItemStyle(index);
        return style != null && style.isUnderlined();
      }
    }
    return false;
  }

  @Override protected long xToTime(int x) {
    // The x is converted into graph coordinates and then read as a tick.
    Point point = SwingUtilities.convertPoint(getComponent(), x, 0, owner.owner.graph);
    return timeScale.tickToTime(point.x);
  }

  @Override protected boolean isAtStartEdge(int x) {
    // Measured in the row scroll area, so the edge strip stays fixed while the content scrolls.
    Point startPoint = SwingUtilities.convertPoint(getComponent(), x, 0, owner.owner.rowScroll);
    return startPoint.x < Spacing.toPixels(1.5);
  }

  @Override protected boolean isAtEndEdge(int x) {
    Point endPoint = SwingUtilities.convertPoint(getComponent(), x, 0, owner.owner.rowScroll);
    return endPoint.x > owner.owner.rowScroll.getWidth() - Spacing.toPixels(1.5);
  }

  @Override protected boolean canScrollBack() {
    Point position = owner.owner.headerViewport.getViewPosition();
    return position.x > 0;
  }

  @Override protected boolean canScrollForward() {
    Point position = owner.owner.headerViewport.getViewPosition();
    // More content lies ahead while the viewport's right side is short of the graph's full width.
    return position.x + owner.owner.headerViewport.getWidth() < owner.owner.graph.getWidth();
  }

  @Override protected void scrollBy(long delta) {
    // Finds the time at the viewport's left edge, shifts it by delta, clamps it, and moves the
    // selection there.
    Point point = SwingUtilities.convertPoint(owner.owner.headerViewport, 0, 0, owner.owner.graph);
    long time = timeScale.tickToTime(point.x);

    time += delta;
    time = clampTime(time);

    owner.owner.model.selection.advanceTo(time);
  }

  @Override public TimePoint createDragAction(MouseEvent event, long time) {
    // Hover uses the same lookup as a click, so the hovered point matches what a press would
    // select.
    return createClickAction(event, time);
  }

  @Override public TimePoint createClickAction(MouseEvent event, long time) {
    // Presses on an underlined label item produce no point, leaving that item's own handling to
    // act.
    if (isOverExpander(event)) return null;

    SnapshotDatabase snapshot = owner.owner.model.snapshot;

    Component component = event.getComponent();
    if (component instanceof TimelineView) {
      TimelineView view = (TimelineView)component;
      TimelineSelection selection = view.getSelection();
      // A row already selected in the view wins over any search by time.
      if (selection != null) return EventPayload.create(snapshot, view.cells.getCell(selection.row));
    }
    if (component instanceof ThreadStateView) {
      ThreadStateView stateView = (ThreadStateView)component;
      Selection selection = stateView.getSelection();
      // A negative index counts as no selection and falls through to the search by time.
      if (selection != null && selection.index >= 0) {
        return DataSourceIndex.create(snapshot, stateView.track.getSample(selection.index).getRecordIndex());
      }
    }

    Cell cell = null;
    if (component instanceof TimelineView) {
      TimelineView view = (TimelineView)component;
      // Nearest cell by pixel x and nearest record by time are found on their own and then
      // compared.
      int index = view.findNearestCell(event.getX());
      if (index != -1) cell = view.cells.getCell(index);
    }
    int recordIndex = GraphUtils.nearestRecordIndex(snapshot, time);
    TimePoint result;
    if (cell != null && recordIndex >= 0) {
      long cellStartMs = cell.getStartMs();
      long recordStartMs = snapshot.getStartTime(recordIndex);
      // The closer start time wins; with time 1000, a cell starting at 990 and a record starting
      // at 1020, the cell is chosen. Ties go to the record.
      if (Math.abs(time - cellStartMs) < Math.abs(time - recordStartMs)) {
        result = EventPayload.create(snapshot, cell);
      } else {
        result = DataSourceIndex.create(snapshot, recordIndex);
      }
    } else if (cell != null) {
      result = EventPayload.create(snapshot, cell);
    } else if (recordIndex >= 0) {
      result = DataSourceIndex.create(snapshot, recordIndex);
    } else {
      result = null;
    }
    return result;
  }
}
