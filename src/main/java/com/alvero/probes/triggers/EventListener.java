/*
 * Keeps a trigger's actions, counts how often they have run, and converts a list of triggers to
 * and from the line-based text form. parse reads lines in order: an unindented line starts a new
 * trigger through Serialization.parse, and each indented line after it goes to that trigger's
 * addActionLine, which subclasses override to route lines elsewhere. Serializing mirrors this by
 * writing the trigger line and then serializeActions.
 */
package com.alvero.probes.triggers;

import com.alvero.probes.triggers.actions.Action;

import java.util.ArrayList;

/**
 * A trigger: an event the agent watches for and the actions it runs when the event occurs. The
 * text form of a list of triggers has one line per trigger (its class and settings, as
 * Serialization writes them) followed by its actions, one per line, indented; a method trigger's
 * actions are prefixed with the call phase they run at ("onenter:", "onreturn:", "onexception:").
 */
public abstract class EventListener {
  public static final String ACTION_INDENT = "  ";

  /** The trigger classes in the order the editor offers them. */
  public static final ArrayList<Class<? extends EventListener>> ALL_CLASSES = new ArrayList<Class<? extends EventListener>>();

  static {
    // Filled once, when the class loads.
    ALL_CLASSES.add(MethodListener.class);
    ALL_CLASSES.add(TimerListener.class);
    ALL_CLASSES.add(CpuUsageListener.class);
    ALL_CLASSES.add(HeapMemoryUsageListener.class);
    ALL_CLASSES.add(NonHeapMemoryUsageListener.class);
  }

  /** How many times the actions may run; -1 means no limit. */
  @UILabel("Maximum number of times to trigger (-1 for unlimited)")
  public int myMaxTriggerCount = -1;

  private final ArrayList<Action> myActions = new ArrayList<Action>();
  /**
   * Runs counted so far. Only onActionsCompleted raises it, and nothing here resets it.
   */
  private int myTriggerCount;

  public ArrayList<Action> getActions() {
    return myActions;
  }

  /** Parses one serialized action and adds it; a comment or unknown action is skipped. */
  public void addAction(String serializedAction) {
    Action action = Action.parse(serializedAction);
    if (action != null) myActions.add(action);
  }

  public boolean isTriggerCountExceeded() {
    // With a limit of 2 this returns true after two runs. A negative limit is never exceeded, and
    // a limit of 0 is exceeded from the start.
    return myMaxTriggerCount >= 0 && myTriggerCount >= myMaxTriggerCount;
  }

  /** Counts one run of the actions. */
  public void onActionsCompleted() {
    myTriggerCount++;
  }

  /** Adds an indented action line read after this trigger's line; false when it is not one of this trigger's. */
  boolean addActionLine(String line) {
    addAction(line);
    // The base version accepts every line; MethodListener returns false for lines that lack a
    // phase prefix.
    return true;
  }

  /** Appends the action lines of this trigger. */
  void serializeActions(StringBuilder result) {
    Serialization.serialize(result, myActions, ACTION_INDENT);
  }

  /** This trigger and its actions in the text form. */
  public String serialize() {
    StringBuilder result = new StringBuilder();
    // The trigger line ends with a newline, and the indented action lines follow it.
    result.append(Serialization.serialize(this)).append('\n');
    serializeActions(result);
    return result.toString();
  }

  public static String serializeListeners(EventListener[] listeners) {
    StringBuilder result = new StringBuilder();
    for (EventListener listener : listeners) result.append(listener.serialize());
    return result.toString();
  }

  /**
   * Parses the text form. Empty lines and comments are skipped, and so are the action lines of a
   * trigger whose class is unknown.
   */
  public static EventListener[] parse(String text) {
    ArrayList<EventListener> result = new ArrayList<EventListener>();
    EventListener current = null;
    for (String line : text.split("\n")) {
      // Blank lines, and lines that start with '#' after trimming, are dropped before the
      // indentation check.
      if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
      // Indentation, not content, marks an action line. One that comes before any trigger, or
      // after a trigger line that failed to parse, finds current null and is dropped.
      if (Character.isWhitespace(line.charAt(0))) {
        // The result of addActionLine is ignored, so a rejected line is lost without notice.
        if (current != null) current.addActionLine(line.trim());
        continue;
      }
      current = Serialization.parse(line, ALL_CLASSES);
      if (current != null) result.add(current);
    }
    return result.toArray(new EventListener[0]);
  }
}
