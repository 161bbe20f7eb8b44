/*
 * Records the current UI state of the given context with UndoManager.saveState, which
 * ProfilerToggleAction can later restore; a null context is rejected.
 */
package com.alvero.actions;

import com.alvero.ui.UndoManager;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public class ProfilerRunAction extends ActionItem
{
  @Override
  public void performAction (UiContext context)
  {
    if (context == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    UndoManager.saveState (context);
  }
}
