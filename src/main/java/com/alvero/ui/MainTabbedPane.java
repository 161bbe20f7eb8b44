/*
 * Tab pane for the profiler's main view; isTabClosable reports false for every index.
 */
package com.alvero.ui;

class MainTabbedPane extends TabPane
{
  final ProfilerPanel profilerPanel;

  MainTabbedPane(ProfilerPanel profilerPanel)
  {
    this.profilerPanel = profilerPanel;
  }

  @Override
  public boolean isTabClosable(int index)
  {
    return false;
  }
}
