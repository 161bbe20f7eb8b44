/*
 * Restores the state saved through UndoManager by calling restore. beforeAction recomputes the
 * enabled state each time from UndoManager.isRestorable, so the action stays disabled while
 * nothing can be restored.
 */
package com.alvero.actions;

import com.alvero.ui.UndoManager;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public class ProfilerToggleAction extends ActionItem
{
  @Override
  public void performAction (UiContext context)
  {
    if (context == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    UndoManager.restore ();
  }

  @Override
  public void beforeAction (UiContext context)
  {
    if (context == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    setEnabled (UndoManager.isRestorable ());
  }
}
