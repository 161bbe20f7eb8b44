/*
 * Turns mouse events on a timeline component into selection-model changes: a left press either
 * grabs an edge of the current interval or asks the subclass for a point to make primary, a left
 * drag sets an interval from the anchor time to the pointer time, and the release finishes it.
 * handleMouse is the single entry point, and the fields lastX and anchorTime carry state between
 * events and into the drag timer. While a drag holds the pointer near a viewport edge, a 33 ms
 * Swing timer keeps moving the free end of the interval and scrolls through subclass hooks.
 * Subclasses supply coordinate conversion, edge tests and scrolling.
 */
package com.alvero.ui.timeline;

import com.alvero.obfuscator.timeline.ScaleFactor;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.ui.Spacing;
import com.alvero.util.Assertions;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class AbstractMouseController {
  private final JComponent component;
  private final SelectionModel model;
  protected final TimeModel timeRange;
  private final javax.swing.Timer dragTimer;

  /**
   * Last pointer x in this controller's component coordinates, -1 until the first event; the drag
   * timer reads it to decide the scroll direction.
   */
  private int lastX;
  /**
   * Fixed end of the interval being dragged, or -1 when no drag is anchored; mouse moves also
   * store the snapped edge candidate here.
   */
  private long anchorTime;

  /**
   * Buttons currently held; only the first press and the last release are acted on, so a second
   * button pressed mid-drag is ignored.
   */
  private int pressCount;

  public AbstractMouseController(JComponent component, SelectionModel model, TimeModel timeRange) {
    this.lastX = -1;
    this.anchorTime = -1;

    this.component = component;
    this.model = model;
    this.timeRange = timeRange;

    // keeps extending the selection while the mouse is held near an edge
    dragTimer = new javax.swing.Timer(33, e -> {
      TimeInterval interval = this.model.getInterval();

      // Direction is -1 at the start edge, +1 at the end edge, 0 elsewhere; the timer stops itself
      // when there is no interval, the pointer has left both edges, or the view cannot scroll
      // further that way.
      int direction = edgeDirection();
      if (interval == null || direction == 0 || (direction < 0 && !canScrollBack()) || (direction > 0 && !canScrollForward())) {
        stopDragTimer();
        return;
      }

      // One spacing unit converted from pixels to time units, signed by direction; adding 0.5
      // before the cast rounds positive values, e.g. 12.6 becomes 13.
      long delta = (long) (timeRange.getScale().percentToUnits(direction * Spacing.toPixels(1.0)) + 0.5);
      // The end that is not the anchor is the one that moves.
      long time = interval.start == anchorTime ? interval.end : interval.start;

      time += delta;
      time = clampToRange(time);

      this.model.setInterval(new TimeInterval(time, anchorTime), true);
      // Scrolls by how far the moving end really moved after clamping, so near the range limit the
      // scroll shrinks to match.
      scrollBy(time - (interval.start == anchorTime ? interval.end : interval.start));
    });
  }

  public JComponent getComponent() {
    return component;
  }

  protected abstract long xToTime(int x);

  protected abstract boolean isAtStartEdge(int x);

  protected abstract boolean isAtEndEdge(int x);

  protected abstract boolean canScrollBack();

  protected abstract boolean canScrollForward();

  protected abstract void scrollBy(long delta);

  public TimePoint createDragAction(MouseEvent event, long time) {
    return null;
  }

  public TimePoint createClickAction(MouseEvent event, long time) {
    return null;
  }

  private int edgeDirection() {
    if (isAtStartEdge(lastX)) return -1;
    if (isAtEndEdge(lastX)) return 1;
    return 0;
  }

  private void startDragTimer() {
    dragTimer.start();
  }

  private void stopDragTimer() {
    dragTimer.stop();
  }

  /**
   * Limits a time to the model's origin below and its interval end above; subclasses use it when
   * scrolling.
   */
  protected final long clampTime(long time) {
    long start = timeRange.getOrigin();
    if (time < start) return start;

    TimeInterval bounds = timeRange.getInterval();
    if (bounds.end < time) return bounds.end;

    return time;
  }

  /**
   * If the time is within the margin of one edge, returns the opposite edge as the anchor, so
   * pressing near the start lets the user drag the start while the end stays fixed. Returns -1
   * when there is no interval or no edge is near; when both edges are near, the start check wins.
   */
  private long snapToEdge(long time) {
    TimeInterval interval = model.getInterval();
    if (interval == null) return -1;

    // pixel distance within which a press grabs an edge of the interval
    int margin = 3 * 2;
    ScaleFactor scale = timeRange.getScale();
    if (Math.abs(scale.toPercent(time - interval.start)) <= margin) return interval.end;
    if (Math.abs(scale.toPercent(time - interval.end)) <= margin) return interval.start;

    return -1;
  }

  /**
   * Keeps times between tick 0 and the tick three before the last.
   */
  private long clampToRange(long time) {
    long start = timeRange.tickToTime(0);
    long end = timeRange.tickToTime(timeRange.getTicks() - 3);
    return Math.max(start, Math.min(time, end));
  }

  public final void handleMouse(MouseEvent event) {
    // Events may come from child components, so the point is converted into this controller's
    // component first.
    lastX = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), component).x;
    long time = clampToRange(xToTime(lastX));
    // Local candidate anchor for this event, kept apart from the field that holds the active drag
    // anchor.
    long anchorTime = snapToEdge(time);

    int id = event.getID();
    boolean left = SwingUtilities.isLeftMouseButton(event);

    if (id == MouseEvent.MOUSE_PRESSED) {

      pressCount++;

      if (pressCount > 1) return;

      if (left) {

        // Grabbing an edge anchors at the opposite edge; otherwise the press time itself becomes
        // the anchor of a new interval.
        this.anchorTime = anchorTime != -1 ? anchorTime : time;

        if (anchorTime != -1) {
          model.clearPrimary();
        } else {
          // Only a non-null click result replaces the selection, so a click on empty space leaves
          // the current interval in place.
          TimePoint dataSource = createClickAction(event, time);
          if (dataSource != null) {
            model.clearInterval();
            model.setPrimary(dataSource);
          }
        }

        model.clearHovered();
      } else {
        Assertions.fail();
      }

    } else if (id == MouseEvent.MOUSE_RELEASED) {

      pressCount--;

      if (pressCount > 0) return;

      if (left) {
        this.anchorTime = -1;

        stopDragTimer();

        // Drag steps publish the interval with true; the release publishes it once more with
        // false.
        model.setInterval(model.getInterval(), false);

        if (model.hasInterval()) {
          model.notifyRefreshed();
        }
      } else {
        Assertions.fail();
      }
    } else if (id == MouseEvent.MOUSE_MOVED) {
      // Storing the hover candidate makes the cursor show resize while hovering over an interval
      // edge.
      this.anchorTime = anchorTime;
      TimePoint point = createDragAction(event, time);
      model.setHovered(point);
    } else if (id == MouseEvent.MOUSE_DRAGGED) {
      if (left) {

        // A drag without an anchor, such as one begun with another button, does nothing.
        if (this.anchorTime == -1) return;

        model.clearHovered();
        model.clearPrimary();

        TimeInterval interval = new TimeInterval(this.anchorTime, time);
        model.setInterval(interval, true);

        startDragTimer();
      } else {
        Assertions.fail();
      }
    } else if (id == MouseEvent.MOUSE_EXITED) {
      model.clearHovered();
    }

    component.setCursor(cursorFor(anchorTime));
  }

  /**
   * Resize cursor while hovering an edge or during a drag; null makes the component use its
   * parent's cursor.
   */
  private Cursor cursorFor(long anchorTime) {
    return anchorTime != -1 || this.anchorTime != -1 ? Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR) : null;
  }
}
