/*
 * Menu action that moves the selected trigger action one place later in the list that holds it.
 * updateEnabled enables the item only when the selection is an Action that is not already last in
 * its list. perform relies on that check, reinserts the action one slot later and then refreshes
 * the editor so that the tree shows the new order.
 */
package com.alvero.n.triggers;

import com.alvero.probes.triggers.actions.Action;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;

import java.util.ArrayList;

import javax.annotation.Nonnull;

final class MoveDownAction extends ActionItem<UiContext> {
  final TriggerEditorPanel editor;

  public MoveDownAction(@Nonnull final TriggerEditorPanel to) {
    super();
    editor = to;
    setNameAndMnemonic("Move Action Down");
  }

  @Override
  public void perform(@Nonnull final UiContext context) {
    if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    final Action a = (Action) editor.actionTree.getSingleSelected();
    final ArrayList<Action> actions = editor.getActions2(a);
    // Removing first shifts the later items left, so inserting at index + 1 puts the action after
    // its old successor. For example, with [A, B, C] and B selected, the removal gives [A, C] and
    // the insert at 2 gives [A, C, B].
    final int index = actions.indexOf(a);
    actions.remove(index);
    actions.add(index + 1, a);
    editor.refresh();
  }

  @Override
  public void updateEnabled(@Nonnull final UiContext context) {
    if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    final Object selectedValue = editor.actionTree.getSingleSelected();
    if (!(selectedValue instanceof Action)) {
      setEnabled(false);
    } else {
      final ArrayList<Action> actions = editor.getActions2(selectedValue);
      final int index = actions.indexOf(selectedValue);
      if (index < 0) Asserts.fail();
      // The last index is size − 1, so with three actions the item is enabled only for indexes 0
      // and 1.
      setEnabled(index < actions.size() - 1);
    }
  }
}
