/*
 * Labeled action factory passed to the Memory tab's allocations view. Each getAction call asks the
 * shared ActionsPanel for its memory snapshot action and throws IllegalStateException on null.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.LabeledActionFactory;
import com.alvero.n.binding.UiContext;

class MemoryProvider extends LabeledActionFactory<UiContext>
{
  final ActionsPanel actionsPanel;
  final ProfilerPanel profilerPanel;

  public MemoryProvider(ProfilerPanel profilerPanel, ActionsPanel actionsPanel)
  {
    this.profilerPanel = profilerPanel;
    this.actionsPanel = actionsPanel;
  }

  @Override
  public ActionItem<UiContext> getAction()
  {
    ActionItem<UiContext> result = actionsPanel.memorySnapshotAction();

    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }
}
