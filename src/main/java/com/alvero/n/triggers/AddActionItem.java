/*
 * A menu item that adds one action of a given Action class to the part of the trigger editor's
 * action tree that is selected. When run, it creates the action by reflection and appends it to
 * the list that getActions2 picks for the selection. It then refreshes the tree and selects and
 * focuses the new node. Whether the item is enabled depends on the selection: wait-for-event
 * actions need a CPU, heap or non-heap usage listener, and any other action class needs a
 * selection that is neither a method listener nor a DisabledMarker.
 */
package com.alvero.n.triggers;

import com.alvero.actions.RecentSessionAction;
import com.alvero.probes.triggers.CpuUsageListener;
import com.alvero.probes.triggers.HeapMemoryUsageListener;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.NonHeapMemoryUsageListener;
import com.alvero.probes.triggers.Serialization;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.WaitForEventToFinishAction;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

import java.awt.Component;

final class AddActionItem extends RecentSessionAction  {
  public AddActionItem(TriggerEditorPanel triggerEditorPanel,

                               final Class<? extends Action> actionClass) {
    super();

    myTriggerEditorPanel = triggerEditorPanel;

    myActionClass = actionClass;

    // The menu text comes from the external name that Serialization maps to the action class, so
    // each action class gets its own labelled item.
    setNameAndMnemonic(Serialization.getExternalNameByClassName(myActionClass));
  }

  public void addAction(ViewContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The selection is read before the action is built, and getActions2 turns it into the list
    // that receives the new action.
    final Object selected = myTriggerEditorPanel.actionTree.getSingleSelected();

    final Action action;
    try {
      // newInstance needs an accessible no-argument constructor. Any failure is rethrown unchecked
      // before anything is added, so the tree stays unchanged.
      action = myActionClass.newInstance();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    myTriggerEditorPanel.getActions2(selected).add(action);

    // The tree is refreshed before selectValue so that a node for the new action exists when it is
    // selected.
    myTriggerEditorPanel.refresh();

    myTriggerEditorPanel.actionTree.selectValue(action);

    SwingUtils.focusComponent((Component)myTriggerEditorPanel.actionTree);
  }

  public void updateEnabled(ViewContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Object selected = myTriggerEditorPanel.actionTree.getSingleSelected();

    if (myActionClass.equals(WaitForEventToFinishAction.class)) {
      // waiting for an event to finish makes sense only for usage listeners
      if (selected instanceof Action || selected instanceof PlaceholderMarker) {
        // Selecting an action or a placeholder is treated as selecting the node that owns it. For
        // example, an action under a HeapMemoryUsageListener resolves to that listener and enables
        // the item.
        selected = myTriggerEditorPanel.model.getParent(selected);
      }

      setEnabled(selected instanceof CpuUsageListener || selected instanceof HeapMemoryUsageListener ||

                 selected instanceof NonHeapMemoryUsageListener);
    } else {
      // With nothing selected the item is disabled. It is also disabled on method listeners and
      // DisabledMarker nodes.
      setEnabled(selected != null && !(selected instanceof MethodListener) && !(selected instanceof DisabledMarker));
    }
  }

  @Override
  public void actionPerformed(UiContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The cast assumes every UiContext passed here is a ViewContext; any other kind fails with
    // ClassCastException.
    addAction((ViewContext)context);
  }

  @Override
  public void updateEnabled(UiContext context){
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    updateEnabled((ViewContext)context);
  }

  private final Class<? extends Action> myActionClass;

  final TriggerEditorPanel myTriggerEditorPanel;
}
