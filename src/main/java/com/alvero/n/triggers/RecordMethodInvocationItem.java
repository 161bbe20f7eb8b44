/*
 * A menu item that adds a record-method-invocation action to the on-enter, on-return and
 * on-exception lists of the method listener the panel reports as selected. Adding is allowed once
 * per listener. A second attempt throws a CleanupException, and its callback selects the existing
 * on-enter record action. After adding, the tree is refreshed, the three nodes are expanded and
 * the entry action is selected and focused.
 */
package com.alvero.n.triggers;

import com.alvero.actions.RecentSessionAction;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.actions.RecordMethodInvocationAction;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;

import java.awt.Component;
import java.util.ArrayList;

final class RecordMethodInvocationItem extends RecentSessionAction  {
  public RecordMethodInvocationItem(TriggerEditorPanel triggerEditorPanel) {
    super();

    myTriggerEditorPanel = triggerEditorPanel;

    setNameAndMnemonic("Record Method Invocation");
  }

  public void addRecordInvocationAction(ViewContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Unlike the print items, the target listener comes from the panel's
    // getSelectedMethodListener, which updateEnabled also uses.
    final MethodListener listener = myTriggerEditorPanel.getSelectedMethodListener();

    if (listener == null) {
      // updateEnabled disables the item when no listener is selected, so this branch is not
      // expected.
      Asserts.fail();
    }

    // The check runs before any list is touched, so a rejected attempt leaves the listener
    // unchanged.
    if (listener.hasRecordMethodInvocationActions()) {
      // select the already existing action when the error is dismissed
      throw new CleanupException("This action can be added only once",

                                 null,

                                 () -> {
                                   ArrayList onEnterActions = listener.getOnEnterActions();

                                   // The search covers only the on-enter list. An index of -1
                                   // means no record action was found there, and that case goes to
                                   // Assertions.fail.
                                   int        index = MethodListener.findRecordMethodInvocationAction(onEnterActions);

                                   if (index != -1) {
                                     myTriggerEditorPanel.actionTree.selectValue(onEnterActions.get(index));
                                   } else {
                                     Assertions.fail();
                                   }
                                 });
    }

    // Three separate instances are created, one per list, so each tree node holds its own action
    // object.
    RecordMethodInvocationAction      enterAction = new RecordMethodInvocationAction();

    listener.getOnEnterActions().add(enterAction);

    RecordMethodInvocationAction      returnAction = new RecordMethodInvocationAction();

    listener.getOnReturnActions().add(returnAction);

    RecordMethodInvocationAction      exceptionAction = new RecordMethodInvocationAction();

    listener.getOnExceptionActions().add(exceptionAction);

    // refresh must come before expandValues and selectValue so the new nodes exist.
    myTriggerEditorPanel.refresh();

    myTriggerEditorPanel.actionTree.expandValues(enterAction, returnAction, exceptionAction);

    myTriggerEditorPanel.actionTree.selectValue(enterAction);

    SwingUtils.focusComponent((Component)myTriggerEditorPanel.actionTree);
  }

  public void updateEnabled(ViewContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Enabled exactly when the panel resolves a selected method listener; a second addition is
    // caught only when the action is run.
    setEnabled(myTriggerEditorPanel.getSelectedMethodListener() != null);
  }

  @Override
  public void actionPerformed(UiContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The cast assumes the UiContext is a ViewContext; any other kind throws ClassCastException.
    addRecordInvocationAction((ViewContext)context);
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
