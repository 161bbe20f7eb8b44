package com.alvero;

import com.alvero.settings.Workspace;
import com.alvero.youmonitor.dashboard.TimelineService;

import java.awt.EventQueue;

/**
 * Start of the build monitor: the workspace, then the monitor's frame with its welcome panel,
 * then the licence check, in the order of the profiler's own start.
 */
public final class BuildMonitorLauncher {
  public static void main(String[] args) throws Exception {
    Workspace workspace = new Workspace(true, true);
    workspace.initAll();
    EventQueue.invokeLater(() -> TimelineService.createAndConfigureFrame().getFrame().setVisible(true));
    EventQueue.invokeLater(Main1::runLicenseCheck);
  }
}
