/*
 * Resolves the path of the profiler agent library for the requested bitness. It first requires the
 * bundled library to exist, then asks the setup locator for the installed copy. If that fails, it
 * shows a Retry/Cancel dialog in a loop. Retry calls the setup locator again, and Cancel falls
 * back to an earlier installed copy.
 */
package com.alvero.youmonitor.instructions;

import com.alvero.ProfilerConfig;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.Log;

import java.io.File;

public final class AgentLocator {
  public static String locateAgent(boolean pref64bit) {
    String path = com.alvero.setup.AgentLocator.getAgentPath(pref64bit);
    // The bundled library must exist before anything else is tried; if it is missing,
    // CleanupException is thrown and no dialog is shown.
    if (!new File(path).isFile()) {
      throw new CleanupException("Agent library " + path + " does not exist.\n\nTry to re-install " + "Acme Java Profiler" + ".");
    }

    // keep asking until the agent is updated or the user gives up
    while (true) {
      String agentPath;
      try {
        agentPath = com.alvero.setup.AgentLocator.getInstalledAgentPath(pref64bit);
      } catch (Exception e) {
        Log.error(e);
        String retry = "Retry";
        String cancel = "Cancel";
        // Index 0 is the default button, so pressing Enter retries.
        int result = Dialogs.showChoiceDialog(
            e.getMessage() + "\n\n" +
                "It may be locked by a running monitored process.\n\n" +
                "Please wait for its termination and press \"" + retry + "\".\n" +
                "To keep using the existing older agent version to monitor new processes press \"" + cancel + "\" (not recommended).\n",
            "Error - Acme Java Profiler 2019.1-b117",
            new String[] {retry, cancel},
            0,
            Dialogs.errorIcon()
        );
        // Index 0 is Retry. Any other result, including a dismissed dialog, keeps the copy installed
        // earlier, where getInstalledAgentPath puts it; with none there, CleanupException.
        if (result == 0) {
          continue;
        }
        // On macOS the earlier copy sits directly in "current"; elsewhere it sits in "current/64"
        // or "current/32". Its file name is taken from the bundled library, so only the directory
        // differs.
        File installed = new File(new File(com.alvero.setup.AgentLocator.getAgentDirectory(),
            ProfilerConfig.isMacOs ? "current" : "current" + File.separator + (pref64bit ? "64" : "32")), new File(path).getName());
        if (installed.isFile()) return installed.getAbsolutePath();
        throw new CleanupException("The agent library has not been updated");
      }
      // A null from the setup locator is treated as a broken contract rather than a missing agent.
      if (agentPath == null) throw new IllegalStateException("Method must not return null");
      return agentPath;
    }
  }
}
