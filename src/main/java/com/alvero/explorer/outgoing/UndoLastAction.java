/*
 * Toolbar action that removes the most recently ignored reference and reruns the path refresher,
 * so the restored edge can appear in paths again.
 */
package com.alvero.explorer.outgoing;

import com.alvero.actions.RecentSessionAction;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

final class UndoLastAction extends RecentSessionAction {
  final IgnoredRefsPanel owner;

  public UndoLastAction(IgnoredRefsPanel owner) {
    this.owner = owner;
    setNameAndMnemonic("Undo _Last Ignored Ref");
    setFocusable2(false);
  }

  public void performAction(ViewContext viewContext) {
    if (viewContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // An empty list returns without refreshing, so a stale enabled state does nothing.
    if (owner.owner.ignoredRefs.isEmpty()) {
      return;
    }

    // Removes one entry by index; if the same ref was ignored twice, one copy stays and still
    // blocks the edge.
    owner.owner.ignoredRefs.remove(owner.owner.ignoredRefs.size() - 1);
    owner.onChange.run();
  }

  public void updateState(ViewContext viewContext) {
    if (viewContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    setEnabled(!owner.owner.ignoredRefs.isEmpty());
  }

  @Override
  public void performAction(UiContext controllerContext) {
    if (controllerContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    performAction((ViewContext)controllerContext);
  }

  /**
   * Refreshes the enabled state before each action.
   */
  @Override
  public void beforeAction(UiContext arg) {
    if (arg == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    updateState((ViewContext)arg);
  }
}
