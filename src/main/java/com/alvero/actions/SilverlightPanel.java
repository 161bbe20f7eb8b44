/*
 * Lets the user pick a browser executable, the URL to open and agent startup options, then starts
 * the browser with CLR profiling enabled. Unlike ClrProfilePanel, it does not wait for one
 * process: it starts SilverlightChecker, which connects to any profiled process that appears, and
 * tells the user so. Preferences use the fixed prefix "profile-silverlight". BrowserSettingsPanel
 * reads executables and arguments from this dialog, so both must exist before it is built.
 */
package com.alvero.actions;

import com.alvero.clr.CLRNatives;
import com.alvero.clr.ClrProfilerSetup;
import com.alvero.clr.StartupOptionsPanel2;
import com.alvero.config.AgentOptions;
import com.alvero.settings.StringArrayPreference;
import com.alvero.settings.StringPreference;
import com.alvero.snapshot.EnvironmentBlock;
import com.alvero.ui.ActionsDialog;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.Icons;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.ProfilingModeHelpTopics;
import com.alvero.ui.ProgressDialog;
import com.alvero.n.actions.ActionItem;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.Log;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Collections;

import javax.swing.JPanel;

final class SilverlightPanel extends ActionsDialog
{
  final StringArrayPreference       executables;
  final StringArrayPreference       arguments;
  private final StringPreference startupOptions;
  private final BrowserSettingsPanel  browserPanel;
  private final AgentOptions charsetPanel;
  private final StartupOptionsPanel2 processPanel;

  public SilverlightPanel ()
  {
    String prefix = "profile-silverlight";
    startupOptions = new StringPreference(prefix + ".startup-options");
    // The browsers found by findBrowsers, from the registry and standard install paths, are passed
    // to the executables preference.
    executables = new StringArrayPreference(prefix + ".executables", SilverlightProfileAction.findBrowsers());
    arguments = new StringArrayPreference(prefix + ".args");
    ActionItem ok = getOkAction();
    ok.setNameAndMnemonic("_Profile");
    ok.setSmallIcon(Icons.startIcon);
    JPanel topPanel = new JPanel(new GridBagLayout());
    browserPanel = new BrowserSettingsPanel(this);
    setFocusComponent(browserPanel.executablePath.field);
    topPanel.add(browserPanel, new LayoutConstraints(0, 1, 1, 1, 1.0D, 0.0D, Anchor.CENTER, Fill.HORIZONTAL));
    charsetPanel = new AgentOptions(startupOptions.getValue());
    // false is passed where ClrProfilePanel passes its can64 flag; the sample dialog passes false
    // too, the standalone one true.
    processPanel = new StartupOptionsPanel2(charsetPanel, false);
    topPanel.add(processPanel, new LayoutConstraints(0, 2, 1, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH));
    add(topPanel, "Center");
    setActionList(Collections.singletonList(processPanel.createDefaultsAction()));
    setDefaultActions();
  }

  @Override
  protected HelpTopic getHelpTopic ()
  {
    return ProfilingModeHelpTopics.profileLocalSilverlight;
  }

  @Override
  public void ok ()
  {
    String executablePath = browserPanel.executablePath.field.getText();
    if (executablePath.isEmpty()) throw new CleanupException("Please specify the executable");
    // Both checks throw CleanupException before options are applied or saved, so a rejected dialog
    // stores nothing.
    if (!new File(executablePath).isFile()) throw new CleanupException("The specified file does not exist");

    String error = processPanel.conflictMessage();
    if (error != null) throw new CleanupException(error);
    processPanel.applyOptions();
    startupOptions.setValue(charsetPanel.toOptionString());
    // The URL text is passed as the argument part of the command line built below.
    String arguments = browserPanel.urlField.getText();

    // Everything in this block runs on a later event-queue turn, not inside this call, so super.ok
    // completes first.
    EventQueue.invokeLater (() -> {
        new ProgressDialog ("Starting Browser...", 0, progressTracker -> {
          progressTracker.setIndeterminate (true);
          String launchLine = ClrProfilerSetup.buildCommandLine (executablePath, arguments);
          Log.info ("Launching: " + launchLine);

          // Both the .NET Framework variables (COR_) and the .NET Core ones (CORECLR_) are set
          // with the same profiler GUID, so the profiler is requested from either runtime.
          EnvironmentBlock environment = new EnvironmentBlock ();
          environment.setVariable ("COR_ENABLE_PROFILING", "1");
          environment.setVariable ("COR_PROFILER", CLRNatives.getProfilerGUID ());
          environment.setVariable ("CORECLR_ENABLE_PROFILING", "1");
          environment.setVariable ("CORECLR_PROFILER", CLRNatives.getProfilerGUID ());
          environment.setVariable ("YNP_STARTUP_OPTIONS", charsetPanel.toNonEmptyString());
          // null is passed as the working directory, unlike launchProcess, which passes the user's
          // choice.
          int pid = CLRNatives.exec (launchLine, environment.toBlock (), null);
          if (pid == 0) throw new CleanupException ("Cannot run " + executablePath);
        });

        // Only the first call starts a thread; reopening this dialog reuses the checker already
        // running.
        SilverlightChecker.ensureStarted();

        Dialogs.showInfo("Profiling-enabled web browser instance has been successfully started.\n" +
                                            "\n" +
                                            "The profiler will automatically connect to the Silverlight application\n" +
                                            "as soon as it is opened in the browser.");
      });
    super.ok ();
  }
}
