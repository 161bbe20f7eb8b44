/*
 * Checks the monitoring service by running its executable with the state argument and mapping the
 * exit code to a MonitoringState. If the service is not running or not installed, a warning dialog
 * offers to start or install it. The chosen action reruns the same executable elevated with start
 * or install. Any unexpected outcome surfaces as a CleanupException.
 */
package com.alvero.clr;

import com.alvero.Natives;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.ProcessCommand;
import com.alvero.setup.ProcessResult;
import com.alvero.setup.Version;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.Log;

import java.io.File;

public class MonitoringServiceManager {
  private static MonitoringState queryServiceState() {
    String installer = AgentLocator.resolveInstallPath("bin/MonitoringServer.exe");

    File installerFile = new File(installer);
    if (!installerFile.isFile()) {
      // If the executable is missing, a source build is treated as if the service were running, so
      // no dialog appears; any other build fails instead.
      if (Version.isSourceBuild()) {
        return MonitoringState.RUNNING;
      } else {
        throw new CleanupException("A software component does not exist: " + installer + "\nTry to reinstall the profiler.");
      }
    }

    ProcessResult result = new ProcessCommand(installer, "state").executeSafely();

    // Exit code 0 means running, 101 means not running and 102 means not installed. Any other
    // code, for example 1, aborts with that code in the message.
    switch (result.exitCode) {
    case 0:
      return MonitoringState.RUNNING;
    case 101:
      return MonitoringState.NOT_RUNNING;
    case 102:
      return MonitoringState.NOT_INSTALLED;
    default:
      throw new CleanupException("Failed to run " + installer + "\nUnexpected exit code: " + result.exitCode);
    }
  }

  public static void checkMonitoringService() {
    MonitoringState state = queryServiceState();
    if (state == MonitoringState.RUNNING) {
      return;
    }

    final String msg;
    if (state == MonitoringState.NOT_RUNNING) {
      msg = "Service 'Acme Telemetry Host' is not running.\n"
          + "\n"
          + "It is possible to profile application without it,\n"
          + "but some telemetry information will not be available.";

      Log.info(msg);

      int result = Dialogs.showChoiceDialog(msg, "Warning - Acme Suite 2019.1-b117", new String[]{"Start Service", "Ignore"},
          0, Dialogs.warningIcon());
      // Only index 0, the first button, acts; Ignore or any other index returns without doing
      // anything.
      switch (result) {
        case 0:
          runServiceCommand("start");
          break;
      }
    } else if (state == MonitoringState.NOT_INSTALLED) {
      msg = "Service 'Acme Telemetry Host' is not installed.\n"
          + "\n"
          + "It is possible to profile application without it,\n"
          + "but some telemetry information will not be available.";

      Log.info(msg);
      int result = Dialogs.showChoiceDialog(msg, "Warning - Acme Suite 2019.1-b117",
          new String[]{"Install And Start Service", "Ignore"},
          0, Dialogs.warningIcon());
      // Same rule as above: only the first button, here install, triggers a command.
      switch (result) {
        case 0:
          runServiceCommand("install");
          break;
      }
    }
  }

  private static void runServiceCommand(String argument) {
    if (argument == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String installer = AgentLocator.resolveInstallPath("bin/MonitoringServer.exe");
    // Null means the elevated process could not be run at all. A non-zero code means it ran and
    // failed, and both cases throw.
    Integer exitCode = Natives.runAsAdministrator(installer, argument, true, true);

    if (exitCode == null) {
      throw new CleanupException("Failed to run " + installer + "\nThis action requires administrative privileges.");
    } else if (exitCode != 0) {
      throw new CleanupException("Failed to run " + installer + "\nUnexpected exit code: " + exitCode);
    }
  }
}
