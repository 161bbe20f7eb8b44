/*
 * Toolbar action that empties the explorer's ignored references and reruns the path refresher.
 */
package com.alvero.explorer.outgoing;

import com.alvero.actions.RecentSessionAction;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

final class UndoAllAction extends RecentSessionAction {
  final IgnoredRefsPanel owner;

  /**
   * No name is set here; updateState supplies it along with the current count.
   */
  public UndoAllAction(IgnoredRefsPanel owner) {
    this.owner = owner;
    setFocusable2(false);
  }

  public void performAction(ViewContext viewContext) {
    if (viewContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    owner.owner.ignoredRefs.clear();
    owner.onChange.run();
  }

  public void updateState(ViewContext viewContext) {
    if (viewContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The label carries the live count, e.g. "Undo All Ignored Refs (3)" with three ignored refs,
    // and the action is disabled at zero.
    setNameAndMnemonic("Undo _All Ignored Refs (" + owner.owner.ignoredRefs.size() + ")");
    setEnabled(!owner.owner.ignoredRefs.isEmpty());
  }

  @Override
  public void performAction(UiContext arg) {
    if (arg == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    performAction((ViewContext)arg);
  }

  /**
   * Runs before each action so the label and enabled state match the list.
   */
  @Override
  public void beforeAction(UiContext arg) {
    if (arg == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    updateState((ViewContext)arg);
  }
}
