/*
 * Boots the monitor: installs the safe event queue, builds and initializes the workspace on the
 * main thread, then queues two event-thread tasks that run in order, so the frame is shown before
 * the licence check.
 */
package com.alvero;

import com.alvero.settings.Workspace;
import com.alvero.youmonitor.dashboard.TimelineService;

import java.awt.EventQueue;

/**
 * Start of the build monitor: the profiler's start (AppLauncher) with the monitor's frame and its
 * welcome panel in place of the main frame, up to and including the licence check.
 */
public final class BuildMonitorLauncher {
  public static void main(String[] args) throws Exception {
    AppLauncher.pushSafeEventQueue();
    Workspace workspace = new Workspace(true, true);
    workspace.initAll();
    EventQueue.invokeLater(() -> TimelineService.createAndConfigureFrame().getFrame().setVisible(true));
    EventQueue.invokeLater(AppLauncher::checkLicense);
  }
}
