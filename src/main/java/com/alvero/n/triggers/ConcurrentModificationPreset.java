/*
 * A trigger preset that builds a method listener on every ConcurrentModificationException
 * constructor. When a constructor returns, it prints the exception class, the uptime and a thread
 * dump.
 */
package com.alvero.n.triggers;

import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.actions.PrintMessageAction;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

class ConcurrentModificationPreset extends TriggerPreset {
  ConcurrentModificationPreset(TriggerEditorPanel triggerEditorPanel,

                                      final String                 name,

                                      final String               description) {
    super(triggerEditorPanel, name, description);

    myTriggerEditorPanel = triggerEditorPanel;
  }

  @Override
  protected EventListener createListener(){
    MethodListener           listener = new MethodListener();

    // Sets the listener's trigger count limit to 10.
    listener.myMaxTriggerCount = 10;

    // The pattern takes the form "class : method(params)". Here "<init>(*)" covers constructors
    // with any parameter list.
    listener.myMethodPattern = ConcurrentModificationException.class.getName() + " : <init>(*)";

    ArrayList      onReturnActions = listener.getOnReturnActions();

    PrintMessageAction      action = new PrintMessageAction();

    // The ${...} placeholders are left for the print action to expand when the trigger fires.
    action.myMessage = "Exception of class ${CLASS}\nUptime: ${UPTIME}\n${THREAD_DUMP}";

    onReturnActions.add(action);

    return listener;
  }

  final TriggerEditorPanel myTriggerEditorPanel;
}
