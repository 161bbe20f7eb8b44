/*
 * Collects an executable, its arguments and a working directory for a .NET program, then starts it
 * under the profiler. All persisted state lives in preferences whose keys begin with the caller's
 * prefix, so each caller keeps its own history. The constructor must create the preferences and
 * set executable before it builds ClrSettingsPanel, because that panel reads them from its owner.
 * ok validates the inputs, stores the agent options and schedules
 * ClrStandaloneAction.launchProcess on the event queue.
 */
package com.alvero.actions;

import com.alvero.clr.StartupOptionsPanel2;
import com.alvero.config.AgentOptions;
import com.alvero.settings.StringArrayPreference;
import com.alvero.settings.StringPreference;
import com.alvero.ui.ActionsDialog;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.Icons;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.ProfilingModeHelpTopics;
import com.alvero.n.actions.ActionItem;
import com.alvero.util.CleanupException;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Collections;

import javax.swing.JPanel;

final class ClrProfilePanel extends ActionsDialog
{
  final StringArrayPreference       executables;
  final StringArrayPreference       arguments;
  final StringArrayPreference       workingDirs;
  private final StringPreference    startupOptions;
  final String                      executable;
  private final ClrSettingsPanel  settingsPanel;
  private final AgentOptions charsetPanel;
  private final StartupOptionsPanel2 launchPanel;

  public ClrProfilePanel (String prefix, String exe, boolean can64)
  {
    if (prefix == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    // With prefix "profile-clr-standalone" this key becomes
    // "profile-clr-standalone.startup-options"; the three array preferences follow the same
    // pattern.
    startupOptions = new StringPreference (prefix + ".startup-options");
    executables = new StringArrayPreference (prefix + ".executables");
    arguments = new StringArrayPreference (prefix + ".args");
    workingDirs = new StringArrayPreference (prefix + ".working-dirs");
    ActionItem ok = getOkAction ();
    ok.setNameAndMnemonic ("_Profile");
    ok.setSmallIcon (Icons.startIcon);
    // Assigned before settingsPanel is built because ClrSettingsPanel uses it as the initial
    // executable text; the standalone action passes null here.
    this.executable = exe;
    JPanel topPanel = new JPanel (new GridBagLayout ());
    settingsPanel = new ClrSettingsPanel(this);
    setFocusComponent(settingsPanel.executablePath.field);
    topPanel.add(settingsPanel, new LayoutConstraints(0, 1, 1, 1, 1.0D, 0.0D, Anchor.CENTER, Fill.HORIZONTAL));
    // Agent options are parsed from the last saved option string and edited in place through
    // launchPanel; ok writes them back with toOptionString.
    charsetPanel = new AgentOptions (startupOptions.getValue ());
    launchPanel = new StartupOptionsPanel2(charsetPanel, can64);
    topPanel.add (launchPanel, new LayoutConstraints (0, 2, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
    add(topPanel, "Center");
    setActionList (Collections.singletonList (launchPanel.createDefaultsAction ()));
    setDefaultActions ();
  }

  @Override
  protected HelpTopic getHelpTopic ()
  {
    return ProfilingModeHelpTopics.profileLocalStandalone;
  }

  @Override
  public void ok ()
  {
    String path = settingsPanel.executablePath.field.getText ();
    // Each failed check throws CleanupException before any option is applied or saved, so a
    // rejected dialog changes no stored state.
    if (path.isEmpty ()) throw new CleanupException ("Please specify the executable");
    if (!new File (path).isFile ()) throw new CleanupException ("The specified executable does not exist");

    String error = launchPanel.conflictMessage();
    if (error != null) throw new CleanupException (error);
    launchPanel.applyOptions();
    startupOptions.setValue(charsetPanel.toOptionString());
    String arguments = settingsPanel.argumentsField.getText();
    String workingDir = settingsPanel.workingDirField.field.getText();

    // An empty working directory is accepted; launchProcess turns it into null for exec.
    if (!workingDir.isEmpty() && !new File(workingDir).exists()) throw new CleanupException("The specified working directory does not exist");

    // The launch runs on a later event-queue turn, not inside this call, so super.ok below
    // completes first.
    EventQueue.invokeLater (() -> {
      ClrStandaloneAction.launchProcess (path, arguments, workingDir, charsetPanel);
    });
    super.ok ();
  }
}
