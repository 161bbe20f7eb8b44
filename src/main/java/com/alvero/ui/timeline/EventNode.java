/*
 * Builds the tree row for one timeline event on a thread. Below the thread header drawn by the
 * superclass, it shows a status icon colored from the event's ColorPair, the event name, and the
 * duration formatted from nanoseconds. StackTraceView.createMethodNode resolves the thread name,
 * id and colors before it calls this constructor.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.n.calltree2.ColorPair;
import com.alvero.n.calltree2.StatusIcon;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.CellRenderState;

class EventNode extends ThreadNode2 {
  private final ColorPair event;
  private final String eventName;
  private final long duration;
  final StackTraceView owner;

  public EventNode(final StackTraceView owner, final String name, final int id, boolean highlighted, final ColorPair event, final String eventName, long duration) {
    super(name, id, highlighted);
    if(name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if(event == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if(eventName == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    // owner is stored without a check because render needs it only to read the view's thread
    // matcher.
    this.owner = owner;
    this.event = event;
    this.eventName = eventName;
    this.duration = duration;
  }

  @Override
  public void render(final CellRenderState<? extends StackNode> renderState, RichLabel label) {
    if(renderState == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if(label == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    super.render(renderState, label);
    // The double line-height spacing puts the event and duration lines on separate visual rows
    // below the thread header.
    label.addSpacing(Spacing.doubleLineHeight);
    label.appendText("Event:").addSpacing(Spacing.spaceWidth);
    label.addIcon(new StatusIcon(event)).addSpacing(Spacing.spaceWidth).appendText(eventName);
    label.addSpacing(Spacing.doubleLineHeight);
    // duration is formatted as nanoseconds here, unlike CpuSampleNode, which formats its time in
    // milliseconds.
    label.appendText("Duration: ").appendText(Formats.formatNanos(duration));
    if(owner.threadMatcher != null) {
      label.setSearchMatcher(owner.threadMatcher);
    }
  }

}
