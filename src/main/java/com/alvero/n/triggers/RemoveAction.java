/*
 * Deletes whatever is selected in the trigger editor's tree after a Delete/Cancel confirmation.
 * For an entry, exit or exception node it clears that node's whole action list. For a single
 * action it removes just that action. For anything else it treats the selection as an
 * EventListener and drops the whole trigger. Each confirmed deletion ends with editor.refresh().
 */
package com.alvero.n.triggers;

import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.RecordMethodInvocationAction;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.deadlock.Formats;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

final class RemoveAction extends ActionItem<UiContext> {
  final TriggerEditorPanel editor;

  public RemoveAction(TriggerEditorPanel triggerEditorPanel) {
    this.editor = triggerEditorPanel;
    setNameAndMnemonic("Remove");
    setDescription("Remove Selected Action or Event");
    // Key code 127 with no modifiers is KeyEvent.VK_DELETE, so the Delete key runs this action.
    setAccelerator(KeyStroke.getKeyStroke(127, 0));
  }

  private void removeSelected(@NotNull UiContext context) {
    Object selected = editor.actionTree.getSingleSelected();
    if (selected instanceof EntryTriggerNode || selected instanceof ExitTriggerNode || (selected instanceof MethodExceptionWrapper)) {
      ArrayList<Action> actions = editor.getActions2(selected);
      if (actions.isEmpty()) {
        // An empty node reports an error instead of showing a confirmation dialog.
        throw new CleanupException("No actions to delete");
      } else if (Dialogs.showChoiceDialogDefaultIcon("Are you sure you want to delete " + Formats.formatCountWithUnit(actions.size(), "action") + "?", "Example Java Profiler 2019.1-b117", new String[]{"Delete", "Cancel"}, 0) == 0) {
        // Record-method-invocation actions are removed through the selected MethodListener rather
        // than just from the list. One such action is enough, so the loop stops at the first match
        // and removeRecordMethodInvocationActions runs at most once.
        Iterator it = actions.iterator();
        while (it.hasNext()) {
          Action action = (Action) it.next();
          if (action instanceof RecordMethodInvocationAction) {
            MethodListener selectedMethodListener = editor.getSelectedMethodListener();
            if (selectedMethodListener != null) {
              selectedMethodListener.removeRecordMethodInvocationActions();
            }
            break;
          }
        }
        // The rest of the node's actions are removed in one step by clearing the shared list.
        actions.clear();
        editor.refresh();
      }
    } else if (selected instanceof Action) {
      Action action2 = (Action) selected;
      // Index 0 is the first option, "Delete"; any other answer leaves the model unchanged.
      if (Dialogs.showChoiceDialogDefaultIcon("Are you sure you want to delete the selected action?", "Example Java Profiler 2019.1-b117", new String[]{"Delete", "Cancel"}, 0) == 0) {
        // A record action is removed by its listener, not from a list. The listener is expected to
        // exist, and its absence is only reported.
        if (action2 instanceof RecordMethodInvocationAction) {
          MethodListener selectedMethodListener2 = editor.getSelectedMethodListener();
          if (selectedMethodListener2 != null) {
            selectedMethodListener2.removeRecordMethodInvocationActions();
          } else {
            Assertions.reportUnexpected();
          }
        } else {
          // Other actions are removed from the list of their parent node in the model.
          ArrayList<Action> actions2 = editor.getActions2(editor.model.getParent(action2));
          if (actions2.isEmpty()) {
            Asserts.fail();
          }
          actions2.remove(action2);
        }
        editor.refresh();
      }
    } else {
      EventListener eventListener = (EventListener) selected;
      if (eventListener == null) {
        Asserts.fail();
      }
      if (Dialogs.showChoiceDialogDefaultIcon("Are you sure you want to delete the selected trigger?", "Example Java Profiler 2019.1-b117", new String[]{"Delete", "Cancel"}, 0) == 0) {
        editor.listeners.remove(eventListener);
        editor.refresh();
      }
    }
  }

  @Override
  public void performAction(@NotNull UiContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      removeSelected(ctx);
    }
  }

  @Override
  public void beforeAction(@NotNull UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      Object selected = editor.actionTree.getSingleSelected();
      // Marker rows and an empty selection keep the Delete key and the menu item disabled.
      setEnabled(selected != null && !(selected instanceof DisabledMarker) && !(selected instanceof PlaceholderMarker));
    }
  }
}
