/*
 * Splits a trigger's actions into three lists by call phase in place of EventListener's single
 * list, and overrides the parsing and writing of action lines so each line carries its phase
 * prefix. It also declares the settings that choose the methods and which call details are filled,
 * along with the static invocation table shared by all instances. The RecordMethodInvocationAction
 * helpers search or purge all three lists at once.
 */
package com.alvero.probes.triggers;

import com.alvero.probes.ClassNameColumn;
import com.alvero.probes.ObjectColumn;
import com.alvero.probes.StringColumn;
import com.alvero.probes.Table;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.RecordMethodInvocationAction;

import java.util.ArrayList;

/**
 * A trigger on calls of the methods that match a pattern: its actions run when such a method is
 * entered, returns or throws. RecordMethodInvocationAction records the calls in T_INVOCATION.
 */
@UILabel("Method invocation")
public final class MethodListener extends EventListener {
  /**
   * Each prefix ends in a space for writing. addActionLine matches the trimmed form and passes
   * whatever follows the colon, space included, to Action.parse.
   */
  public static final String ON_ENTER = "onenter: ";
  public static final String ON_RETURN = "onreturn: ";
  public static final String ON_EXCEPTION = "onexception: ";

  /** The event table of recorded method invocations. */
  public static final class InvocationTable extends Table {
    public final ObjectColumn<Object> myObject = new ObjectColumn<Object>("Object");
    public final ClassNameColumn myClass = new ClassNameColumn("Class");
    public final StringColumn myMethodName = new StringColumn("Method");
    public final StringColumn myParams = new StringColumn("Parameters");
    public final StringColumn myReturnValue = new StringColumn("Return Value");

    InvocationTable() {
      super(MethodListener.class, "Method Invocations", LASTING_EVENTS | RECORD_THREAD | RECORD_STACK_TRACE);
    }
  }

  /**
   * One table shared by every MethodListener, created when the class is first loaded.
   */
  public static final InvocationTable T_INVOCATION = new InvocationTable();

  @UILabelMethodPattern
  @UILabel("Method pattern")
  public String myMethodPattern = "";

  @UILabelInstanceOf
  @UILabel("Only for instances of class (empty for any)")
  public String myInstanceOf = "";

  @UILabel("Object 'this'")
  public boolean myFillThis = true;

  @UILabel("Method parameters")
  public boolean myFillParams = true;

  @UILabel("Return value")
  public boolean myFillReturnValue = true;

  private final ArrayList<Action> myOnEnterActions = new ArrayList<Action>();
  private final ArrayList<Action> myOnReturnActions = new ArrayList<Action>();
  /**
   * These lists replace the base action list: this class's addActionLine and serializeActions
   * never touch it.
   */
  private final ArrayList<Action> myOnExceptionActions = new ArrayList<Action>();

  public ArrayList<Action> getOnEnterActions() {
    return myOnEnterActions;
  }

  public ArrayList<Action> getOnReturnActions() {
    return myOnReturnActions;
  }

  public ArrayList<Action> getOnExceptionActions() {
    return myOnExceptionActions;
  }

  /** The index of the first RecordMethodInvocationAction in actions, or -1. */
  public static int findRecordMethodInvocationAction(ArrayList<?> actions) {
    // Tests each element with instanceof, so any element type is accepted; an empty list gives -1.
    for (int i = 0; i < actions.size(); i++) {
      if (actions.get(i) instanceof RecordMethodInvocationAction) return i;
    }
    return -1;
  }

  public boolean hasRecordMethodInvocationActions() {
    return findRecordMethodInvocationAction(myOnEnterActions) != -1 ||
           findRecordMethodInvocationAction(myOnReturnActions) != -1 ||
           findRecordMethodInvocationAction(myOnExceptionActions) != -1;
  }

  public void removeRecordMethodInvocationActions() {
    // Removes every match from each list, not only the first match that
    // findRecordMethodInvocationAction would report.
    myOnEnterActions.removeIf(a -> a instanceof RecordMethodInvocationAction);
    myOnReturnActions.removeIf(a -> a instanceof RecordMethodInvocationAction);
    myOnExceptionActions.removeIf(a -> a instanceof RecordMethodInvocationAction);
  }

  @Override
  boolean addActionLine(String line) {
    ArrayList<Action> target;
    String serialized;
    // Lines arrive trimmed from EventListener.parse, so the prefix must come first. For "onreturn:
    // stop" the target is the on-return list and " stop" goes to Action.parse.
    if (line.startsWith(ON_ENTER.trim())) {
      target = myOnEnterActions;
      serialized = line.substring(ON_ENTER.trim().length());
    }
    else if (line.startsWith(ON_RETURN.trim())) {
      target = myOnReturnActions;
      serialized = line.substring(ON_RETURN.trim().length());
    }
    else if (line.startsWith(ON_EXCEPTION.trim())) {
      target = myOnExceptionActions;
      serialized = line.substring(ON_EXCEPTION.trim().length());
    }
    else {
      // A line without a phase prefix is added to no list, and EventListener.parse then drops it.
      return false;
    }
    Action action = Action.parse(serialized);
    // A line for which Action.parse gives null is skipped but still counts as accepted.
    if (action != null) target.add(action);
    return true;
  }

  @Override
  void serializeActions(StringBuilder result) {
    // Writes the phases in a fixed order: all on-enter lines, then on-return, then on-exception,
    // each list with the indent plus its phase as prefix.
    Serialization.serialize(result, myOnEnterActions, ACTION_INDENT + ON_ENTER);
    Serialization.serialize(result, myOnReturnActions, ACTION_INDENT + ON_RETURN);
    Serialization.serialize(result, myOnExceptionActions, ACTION_INDENT + ON_EXCEPTION);
  }
}
