/*
 * Models one timed node in a tree of events, with a start and end time, a parent link, a
 * start-ordered child list, status flags, an optional error and a thread id and key. Callers
 * construct an event with its start time, set parent, then call attach so the parent inserts it
 * among its children in start-time order. The end time only moves through extendEndTime or
 * setEndTime, and getTotalDuration reads both. writeStatus, writeEvent and writeEnd render state
 * into a RichLabel, and toReport assembles a ReportBuilder from the times, thread and error, with
 * a subclass hook in between. Copies made by copy report the same id as their source.
 */
package com.alvero.youmonitor;

import com.alvero.deadlock.Formats;
import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.ReportBuilder;
import com.alvero.util.StringUtils;
import com.alvero.util.WrappedException;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.ExceptionAttribute;
import com.alvero.youmonitor.dashboard.ProfileNode;
import com.alvero.youmonitor.log.Build;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;

public abstract class Event extends ProfileNode implements Attribute, Cloneable
{
  public static final Event[] EMPTY_ARRAY = new Event[0];

  /**
   * One list is shared by every childless event through getChildren2, so anything added to it
   * would appear as children of all of them.
   */
  private static final ArrayList<Event> EMPTY_CHILDREN = new ArrayList<>();

  /**
   * endTime starts equal to startTime, so a new event has a duration of zero until its end is set
   * or extended.
   */
  protected long startTime;
  private long endTime;

  /** Null for root event */
  public @Nullable Event parent;

  /** Null if no children */
  private @Nullable ArrayList<Event> children;

  /** Null if there is no problem */
  public @Nullable ExceptionAttribute myError;
  public boolean ignored;
  public boolean notFinished;
  public boolean skipped;
  public int threadId = -1;
  public @Nullable String key;
  /** clone() keeps this, so every copy of an event shares the original's id. */
  private final Event original = this;

  /**
   * A negative start time is rejected through Asserts.fail.
   */
  protected Event(long startTime) {
    if (startTime < 0)
      Asserts.fail();
    this.startTime = startTime;
    this.endTime = startTime;
  }

  public void applyAttributes(@NotNull Attributes a) {
    Assertions.noop();
  }

  public void setMyError(@NotNull ExceptionAttribute error) {
    this.myError = error;
  }

  public void readAttributes(@NotNull Attributes atts) {
    Assertions.noop();
  }

  /**
   * A copy and its source return the same object here, so they compare equal by id.
   */
  @Override
  public Object getId() {
    return original;
  }

  /**
   * The clone is shallow, so the copy shares its parent reference and its children list with the
   * source. The checked exception is rethrown as an unchecked WrappedException.
   */
  public Event copy() {
    try {
      return (Event) clone();
    } catch (CloneNotSupportedException e) {
      throw new WrappedException(e);
    }
  }

  /**
   * parent must be set before this is called. The child's own parent field is not changed here.
   */
  public void attach() {
    if (parent == null)
      Asserts.fail();
    parent.addChild(this);
  }

  /**
   * The new child is appended and then bubbled left past every sibling that starts later. For
   * example, with starts [10, 30], adding 20 gives [10, 30, 20], then a swap gives [10, 20, 30],
   * and the scan stops at 10. The loop stops on >=, so a child whose start equals a sibling's
   * stays after it, keeping insertion order.
   */
  private void addChild(@NotNull Event e) {
    if (this == e)
      Asserts.fail();

    if (children == null)
      children = new ArrayList<>();

    children.add(e);

    // keep children ordered by start time
    for (int i = children.size() - 1; i > 0; i--) {
      Event ei1 = children.get(i - 1);
      if (Assertions.compare(e.startTime, ei1.startTime) >= 0)
        break;
      Collections.swap(children, i, i - 1);
    }
  }

  /**
   * This shrinks the list's capacity to its size once no more children are expected.
   */
  public void trimChildren() {
    if (children != null)
      children.trimToSize();
  }

  public @NotNull ArrayList<Event> getChildren2() {
    return children != null ? children : EMPTY_CHILDREN;
  }

  @Override
  public long getTotalDuration() {
    return endTime - startTime;
  }

  /**
   * The end only grows. With an end of 100, extendEndTime(80) leaves it at 100.
   */
  public void extendEndTime(long endTime) {
    this.endTime = Math.max(this.endTime, endTime);
  }

  @Override
  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  /**
   * Unlike extendEndTime, this can move the end earlier, but not before startTime.
   */
  public void setEndTime(long endTime) {
    if (endTime < startTime)
      Asserts.fail();
    this.endTime = endTime;
  }

  public void checkState() {
    Assertions.noop();
  }

  public abstract @NotNull String describe();

  protected abstract void writeDetails(@NotNull RichLabel rl, @Nullable Object details);

  /**
   * Precedence: an error or an unfinished state gives the filled red icon even if the event is
   * also ignored or skipped, and a plain event gets the empty icon.
   */
  public void writeStatus(@NotNull RichLabel rl) {
    if (myError != null || notFinished) {
      rl.addIcon(Icons.callDiagFilledRed);
      rl.addSpacing(Spacing.small);
    } else if (ignored || skipped) {
      rl.addIcon(Icons.callDiagEmptyRed);
      rl.addSpacing(Spacing.small);
    } else {
      rl.addIcon(Icons.callDiagEmpty);
      rl.addSpacing(Spacing.small);
    }
  }

  public static void writeEnd(@NotNull RichLabel rl) {
    rl.addIcon(Icons.callDiagEmptyDecorated);
    rl.addSpacing(Spacing.small);
  }

  /** The number of events this row stands for; groups override it. */
  public int getSize() {
    return 1;
  }

  public final int getThreadId() {
    return threadId;
  }

  /**
   * key must be set first. getPid and toReport both call this.
   */
  public final @NotNull String getKey() {
    if (key == null)
      Asserts.fail();
    return key;
  }

  @Override
  public String toString() {
    return "Event@" + Integer.toHexString(hashCode()) + "{" + describe() + "}";
  }

  public void fillReport(@NotNull ReportBuilder ri) {
    // To be overriden
  }

  /**
   * Sections come in a fixed order: duration and thread data, then the subclass's fillReport
   * entries, then the error, each preceded by a separator.
   */
  public final @NotNull ReportBuilder toReport(@NotNull Build bb) {
    ReportBuilder ri = new ReportBuilder();

    ri.addSeparator();

    // The first value is the event's own length. The two in parentheses are each end's
    // elapsedSince value from the build.
    ri.add("Duration", Formats.formatLongDuration(getTotalDuration()) + " (" +
                       Formats.formatLongDuration(bb.elapsedSince(startTime)) + " - " +
                       Formats.formatLongDuration(bb.elapsedSince(endTime)) + ")");
    ri.add("PID", getPid(bb));

    // When a label exists the row shows the id followed by the quoted name. Otherwise the bare id
    // is shown, unless it is the -1 default, in which case there is no Thread row.
    String threadName = bb.getLabel(getKey(), getThreadId());
    if (threadName != null) {
      ri.add("Thread", threadId + " " + StringUtils.quote(threadName));
    } else if (threadId != -1) {
      ri.add("Thread", threadId);
    }

    ri.addSeparator();
    fillReport(ri);

    if (myError != null) {
      ri.addSeparator();
      ri.add("Error", myError.message);
      // The Exception row is added only when the error carries an exception object.
      if (myError.exception != null) {
        StringBuilder message = new StringBuilder();
        myError.exception.appendTo(message);
        ri.add("Exception", message.toString());
      }
    }

    return ri;
  }

  @Contract(pure = true)
  public int getPid(@NotNull Build build) {
    return build.countOf(getKey());
  }

  /**
   * With showStatus on, at most one tag is written, and [Failed] takes precedence over [Not
   * finished]. The subclass details always follow.
   */
  public static void writeEvent(@NotNull RichLabel rl, @NotNull Event event, @Nullable Object details, boolean showStatus) {
    if (showStatus) {
      if (event.myError != null) {
        rl.addText("[Failed]", StyledColor.error);
        rl.addSpacing(Spacing.small);
      } else if (event.notFinished) {
        rl.addText("[Not finished]", StyledColor.error);
        rl.addSpacing(Spacing.small);
      }
    }

    event.writeDetails(rl, details);
  }
}
