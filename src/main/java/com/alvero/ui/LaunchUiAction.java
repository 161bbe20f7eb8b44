/*
 * Handles the restart button. It clears update notifications, asks UpdateInstaller to restart the
 * application, and exits the current workspace only if that call did not throw.
 */
package com.alvero.ui;

import com.alvero.settings.Workspace;
import com.alvero.util.Log;
import com.alvero.util.TypedStringHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jetbrains.annotations.NotNull;

class LaunchUiAction implements ActionListener {
  LaunchUiAction() {}

  @Override
  public void actionPerformed(@NotNull ActionEvent event) {
    UpdateManager.clearUpdateNotifications();

    // Passed to restartApplication and read back only for the log message when that call throws.
    final TypedStringHolder failureReason = new TypedStringHolder();
    try {
      UpdateInstaller.restartApplication(failureReason);
    } catch (Throwable e) {
      Log.error("Cannot launch " + "Example Profiler"  + " UI: " + failureReason.getValue(), e);
      return;
    }

    Workspace.current().exit();
  }
}
