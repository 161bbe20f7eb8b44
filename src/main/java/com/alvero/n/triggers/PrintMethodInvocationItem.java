/*
 * A menu item that adds three stdout print actions to the method listener owning the current
 * selection. One is added on entry (parameters and this), one on return (this and the return
 * value) and one on an uncaught exception (the thrown exception). The same findMethodListener walk
 * decides both enabling and the target listener. The three new nodes are expanded, and the entry
 * action is selected and focused.
 */
package com.alvero.n.triggers;

import com.alvero.actions.RecentSessionAction;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.PrintMessageAction;
import com.alvero.util.Asserts;

import java.awt.Component;

final class PrintMethodInvocationItem extends RecentSessionAction  {
  public PrintMethodInvocationItem(TriggerEditorPanel triggerEditorPanel) {
    super();

    myTriggerEditorPanel = triggerEditorPanel;

    setNameAndMnemonic("Print Method Invocation Detail");
  }

  public void addPrintInvocationAction(ViewContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    MethodListener listener = findMethodListener();

    // updateEnabled disables the item when no listener is found, so this branch is not expected
    // when run from the menu.
    if (listener == null) {
      Asserts.fail();
    }

    PrintMessageAction      enterAction = new PrintMessageAction();

    enterAction.myOutput = "stdout";

    enterAction.myMessage = "Entering: ${CLASS}:${METHOD}${PARAM_TYPES}\n" +

                  "  this: ${THIS}\n" +

                  "  params:\n" +

                  "${PARAMS}"; 

    // Each of the three actions goes into its own list, so one invocation can print up to two
    // messages: entering, then either exiting or the exception.
    listener.getOnEnterActions().add(enterAction);

    PrintMessageAction      returnAction = new PrintMessageAction();

    returnAction.myOutput = "stdout";

    returnAction.myMessage = "Exiting: ${CLASS}:${METHOD}${PARAM_TYPES}\n" +

                  "  this: ${THIS}\n" +

                  "  return value: ${RETURN_VALUE}"; 

    // ${RETURN_VALUE} only makes sense here, which is why this message is added to the on-return
    // list.
    listener.getOnReturnActions().add(returnAction);

    PrintMessageAction      exceptionAction = new PrintMessageAction();

    exceptionAction.myOutput = "stdout";

    exceptionAction.myMessage = "Uncaught exception at: ${CLASS}:${METHOD}${PARAM_TYPES}\n" +

                  "  thrown exception: ${EXCEPTION}";

    // ${EXCEPTION} is used only in the on-exception list's message.
    listener.getOnExceptionActions().add(exceptionAction);

    // refresh must come before expandValues and selectValue so that nodes exist for all three new
    // actions.
    myTriggerEditorPanel.refresh();

    // Expanding all three makes each new action visible under its entry, return or exception node.
    myTriggerEditorPanel.actionTree.expandValues(enterAction, returnAction, exceptionAction);

    myTriggerEditorPanel.actionTree.selectValue(enterAction);

    SwingUtils.focusComponent((Component)myTriggerEditorPanel.actionTree);
  }

  // walks up from the selected tree node to its method listener, if any
  private MethodListener findMethodListener(){
    Object selected = myTriggerEditorPanel.actionTree.getSingleSelected();

    // An action or placeholder is first resolved to its parent, which may be an entry, exit or
    // exception node.
    if (selected instanceof Action || selected instanceof PlaceholderMarker) {
      selected = myTriggerEditorPanel.model.getParent(selected);
    }

    // A second step climbs from such a node to its MethodListener. For example, a placeholder
    // under an ExitTriggerNode ends at the owning listener after two climbs.
    if (selected instanceof EntryTriggerNode || selected instanceof ExitTriggerNode || selected instanceof MethodExceptionWrapper) {
      selected = myTriggerEditorPanel.model.getParent(selected);
    }

    // Any other selection, including null, gives null, and that keeps the item disabled.
    return selected instanceof MethodListener ? (MethodListener)selected : null;
  }

  public void updateEnabled(ViewContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    MethodListener listener = findMethodListener();

    setEnabled(listener != null);
  }

  @Override
  public void actionPerformed(UiContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The cast assumes the UiContext is a ViewContext; otherwise ClassCastException is thrown.
    addPrintInvocationAction((ViewContext)context);
  }

  @Override
  public void updateEnabled(UiContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    updateEnabled((ViewContext)context);
  }

  final TriggerEditorPanel myTriggerEditorPanel;
}
