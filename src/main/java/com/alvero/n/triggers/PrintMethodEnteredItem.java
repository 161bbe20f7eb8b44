/*
 * A menu item that adds, to the method listener owning the current tree selection, a stdout print
 * action run on method entry. The action prints the class, method, parameter types, this and the
 * parameters. findMethodListener resolves the selection to that listener for both enabling and
 * running the item. After the addition the tree is refreshed and the new action is selected and
 * focused.
 */
package com.alvero.n.triggers;

import com.alvero.actions.RecentSessionAction;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.PrintMessageAction;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.Asserts;

import java.awt.Component;

final class PrintMethodEnteredItem extends RecentSessionAction  {
  public PrintMethodEnteredItem(TriggerEditorPanel triggerEditorPanel) {
    super();

    myTriggerEditorPanel = triggerEditorPanel;

    setNameAndMnemonic("Print Method Entered");
  }

  public void addPrintEnteredAction(ViewContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    MethodListener listener = findMethodListener();

    // updateEnabled keeps the item disabled whenever no listener is found, so this branch is not
    // expected to run.
    if (listener == null) {
      Asserts.fail();
    }

    PrintMessageAction      action = new PrintMessageAction();

    // Output goes to "stdout" rather than to whatever the print action would otherwise default to.
    action.myOutput = "stdout";

    action.myMessage = "Method: ${CLASS}:${METHOD}${PARAM_TYPES}\n" +

                  "  this: ${THIS}\n" +

                  "  params:\n" +

                  "${PARAMS}"; 

    // Added to the on-enter list, so the message is printed each time the matched method is
    // entered.
    listener.getOnEnterActions().add(action);

    // The tree is refreshed before selectValue so the new action's node exists.
    myTriggerEditorPanel.refresh();

    myTriggerEditorPanel.actionTree.selectValue(action);

    SwingUtils.focusComponent((Component)myTriggerEditorPanel.actionTree);
  }

  // walks up from the selected tree node to its method listener, if any
  private MethodListener findMethodListener(){
    Object selected = myTriggerEditorPanel.actionTree.getSingleSelected();

    // The selection climbs at most two levels in two separate steps. For example, an action under
    // an EntryTriggerNode climbs to that node and then to its MethodListener.
    if (selected instanceof Action || selected instanceof PlaceholderMarker) {
      selected = myTriggerEditorPanel.model.getParent(selected);
    }

    // A direct selection of an entry, exit or exception node needs only this second step to reach
    // the listener.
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

    // The cast assumes the UiContext is a ViewContext; any other kind throws ClassCastException.
    addPrintEnteredAction((ViewContext)context);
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
