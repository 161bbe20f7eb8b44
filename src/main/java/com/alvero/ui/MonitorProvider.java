/*
 * Refresh-button factory passed as the second provider of the Memory tab's allocations view. It
 * returns the ActionsPanel's recording toggle action and rejects null with IllegalStateException.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.RefreshButtonFactory;

class MonitorProvider extends RefreshButtonFactory
{
  final ActionsPanel actionsPanel;
  final ProfilerPanel profilerPanel;

  public MonitorProvider(ProfilerPanel profilerPanel, ActionsPanel actionsPanel)
  {
    this.profilerPanel = profilerPanel;
    this.actionsPanel = actionsPanel;
  }

  @Override
  public ActionItem getAction()
  {
    ActionItem result = actionsPanel.recordingToggleAction();

    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }
}
