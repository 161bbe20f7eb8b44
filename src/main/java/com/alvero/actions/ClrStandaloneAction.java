/*
 * Opens the .NET launch dialog and, once the user confirms, starts the program with CLR profiling
 * environment variables and connects to it. launchProcess runs inside a progress dialog: it builds
 * the command line, starts the process, then polls attach markers once a second until the agent in
 * that process accepts a connection. It then opens a session window on the event queue.
 * performAction and profileSample differ only in preference prefix, initial executable and the
 * flag passed on to StartupOptionsPanel2.
 */
package com.alvero.actions;

import com.alvero.Natives;
import com.alvero.api.ControllerImpl;
import com.alvero.clr.CLRNatives;
import com.alvero.clr.ClrProfilerSetup;
import com.alvero.config.AgentOptions;
import com.alvero.setup.AgentLocator;
import com.alvero.snapshot.EnvironmentBlock;
import com.alvero.ui.ProgressDialog;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.triggers.SnapshotWindowOpener;
import com.alvero.util.Assertions;
import com.alvero.util.AttachMarker;
import com.alvero.util.CleanupException;
import com.alvero.util.AgentConnector;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;

import java.awt.EventQueue;

public class ClrStandaloneAction extends ActionItem
{
  @Override
  public void performAction (UiContext context)
  {
    new ClrProfilePanel ("profile-clr-standalone", null, true).prompt ("Profile .NET Executable");
  }

  static void launchProcess (String executablePath, String arguments, String workingDirectory, AgentOptions options)
  {
    new ProgressDialog ("Starting Application...", 1, progressTracker -> {
      progressTracker.setIndeterminate (true);
      String launchLine = ClrProfilerSetup.buildCommandLine (executablePath, arguments);
      Log.info ("Launching: " + launchLine);
      progressTracker.setText ("Launching " + launchLine);
      EnvironmentBlock environment = new EnvironmentBlock ();
      // COR_ENABLE_PROFILING and COR_PROFILER are the variables the .NET Framework runtime reads
      // to load a profiler, the second holding the profiler's GUID.
      environment.setVariable ("COR_ENABLE_PROFILING", "1");
      environment.setVariable ("COR_PROFILER", CLRNatives.getProfilerGUID ());
      environment.setVariable ("YNP_STARTUP_OPTIONS", options.toNonEmptyString());
      // An empty working directory becomes null here; a returned pid of 0 marks a failed start.
      final int startPid = CLRNatives.exec (launchLine, environment.toBlock (), StringUtils.emptyToNull (workingDirectory));
      if (startPid == 0) throw new CleanupException ("Cannot run " + executablePath);

      progressTracker.setText ("Connecting to the process with PID " + startPid);
      for (;;)
      {
        progressTracker.tick ();
        final AttachMarker[] markers = AttachMarker.enumerate (1);
        if (markers == null) throw new CleanupException ("Cannot access shared memory to enumerate profiled processes");
        // Only the marker whose pid matches the started process is used; a failed connect is
        // skipped and retried on the next poll, since the agent may not be listening yet.
        for (AttachMarker marker : markers)
        {
          if (marker.pid != startPid) continue;
          final ControllerImpl controller;
          try
          {
            controller = AgentConnector.connect (marker.port);
          }
          catch (Exception ignore)
          {
            continue;
          }
          EventQueue.invokeLater (() -> SnapshotWindowOpener.openSessionWindow (controller));
          return;
        }
        Assertions.sleep (1000L);
        // The loop ends with an error once the started process is no longer alive and no
        // connection has succeeded.
        if (!Natives.isLivePid (startPid)) throw new CleanupException ("The process with PID " + startPid + " has terminated");
      }
    });
  }

  public static void profileSample ()
  {
    new ClrProfilePanel ("profile-clr-sample", AgentLocator.resolveInstallPath ("samples/demo/demo.exe"), false).prompt ("Profile Demo Application");
  }

}
