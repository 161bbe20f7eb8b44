/*
 * Labeled action factory passed to the Events tab. On every call, getAction fetches the
 * performance snapshot action from the shared ActionsPanel and throws IllegalStateException rather
 * than return null.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.LabeledActionFactory;
import com.alvero.n.binding.UiContext;

class EventsProvider extends LabeledActionFactory<UiContext>
{
  final ActionsPanel actionsPanel;
  final ProfilerPanel profilerPanel;

  public EventsProvider(ProfilerPanel profilerPanel, ActionsPanel actionsPanel)
  {
    this.profilerPanel = profilerPanel;
    this.actionsPanel = actionsPanel;
  }

  @Override
  public ActionItem<UiContext> getAction()
  {
    ActionItem<UiContext> result = actionsPanel.performanceSnapshotAction();

    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }
}
