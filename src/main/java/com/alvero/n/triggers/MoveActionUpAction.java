/*
 * Moves the selected trigger action one place up within the action list that
 * TriggerEditorPanel.getActions2 returns for it, then refreshes the editor. beforeAction enables
 * the action only when the selection is an Action at index 1 or later. This makes sure
 * performAction never shifts the first entry.
 */
package com.alvero.n.triggers;

import com.alvero.actions.RecentSessionAction;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

final class MoveActionUpAction extends RecentSessionAction {
  final TriggerEditorPanel editor;

  public MoveActionUpAction(TriggerEditorPanel triggerEditorPanel) {
    this.editor = triggerEditorPanel;
    setNameAndMnemonic("Move Action Up");
  }

  private void moveUp(@NotNull ViewContext ctx) {
    Action action = (Action) editor.actionTree.getSingleSelected();
    ArrayList<Action> actions = editor.getActions2(action);
    int indexOf = actions.indexOf(action);
    // The action is removed and then re-inserted one slot earlier. For example, [A, B, C] with B
    // at index 1 becomes [A, C] and then [B, A, C].
    actions.remove(indexOf);
    actions.add(indexOf - 1, action);
    editor.refresh();
  }

  private void updateEnabled(@NotNull ViewContext context) {
    Object selected = editor.actionTree.getSingleSelected();
    if (!(selected instanceof Action)) {
      setEnabled(false);
    } else {
      // The list is looked up from the selected action itself. An action missing from it gives
      // indexOf -1 and stays disabled.
      ArrayList<Action> actions = editor.getActions2(selected);
      int indexOf = actions.indexOf(selected);
      // the first action of its list cannot move further up
      if (indexOf < 1) {
        setEnabled(false);
      } else {
        setEnabled(true);
      }
    }
  }

  @Override
  public void performAction(@NotNull UiContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      moveUp((ViewContext) ctx);
    }
  }

  @Override
  public void beforeAction(@NotNull UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      updateEnabled((ViewContext) context);
    }
  }
}
