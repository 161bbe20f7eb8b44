/*
 * Dialog that starts or stops IIS profiling depending on whether the IIS module was installed when
 * the dialog was built. That state is fixed at construction: installed shows the stop action,
 * otherwise the start action plus a link that edits advanced startup options. Options are loaded
 * from a preference into a shared object that the start action reads, and ok saves them back
 * before closing.
 */
package com.alvero.actions;

import com.alvero.clr.ClrProfilerSetup;
import com.alvero.clr.StartupOptionsDialog;
import com.alvero.config.AgentOptions;
import com.alvero.settings.StringPreference;
import com.alvero.ui.ActionsDialog;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.ProfilingModeHelpTopics;

import java.awt.GridBagLayout;
import java.util.Arrays;

import javax.swing.JPanel;

final class ProfileIisDialog extends ActionsDialog {
  /**
   * A per-instance preference handle, but every dialog reads and writes the same key.
   */
  private final StringPreference startupOptions = new StringPreference("profile-iis.startup-options");
  final AgentOptions options;
  /**
   * Module state captured at construction; it also decides whether StartIisAction is enabled.
   */
  final boolean profilingEnabled;

  public ProfileIisDialog() {
    this.options = new AgentOptions(this.startupOptions.getValue());
    this.profilingEnabled = ClrProfilerSetup.isIisModuleInstalled();
    final JPanel fillPanel = new JPanel(new GridBagLayout());
    if (this.profilingEnabled) {
      final StopIisAction stop = new StopIisAction(this);
      this.addActionList(Arrays.asList(stop, this.getCancelAction()));
      this.setDefaultAction(stop);
    }
    else {
      final StartIisAction start = new StartIisAction(this);
      this.addActionList(Arrays.asList(start, this.getCancelAction()));
      this.setDefaultAction(start);
      final FormPanel2 panel = new FormPanel2();
      panel.addRow(new Hyperlink("Advanced startup options...", null, "Specify advanced startup options", event -> {
        final StartupOptionsDialog startupOptionsDialog = new StartupOptionsDialog(options);
        if (!startupOptionsDialog.prompt("Startup Options").isOk()) {
          return;
        }
        // Only OK in the options dialog resets the options; cancelling leaves them as they were
        // loaded.
        options.reset(startupOptionsDialog.updateDefaultButton().toOptionString());
      }));
      panel.addDefaultVerticalSpace();
      fillPanel.add(panel, new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    }
    this.getCancelAction().setOwnSized(true);
    this.add(fillPanel, "Center");
  }

  @Override protected HelpTopic createAuxiliaryPanel() {
    return ProfilingModeHelpTopics.profileLocalIis;
  }

  @Override public void ok() {
    this.startupOptions.setValue(this.options.toOptionString());
    super.ok();
  }
}
