/*
 * Options dialog for profiling all .NET processes: a closeable info note sits above a
 * startup-options panel seeded from the saved option string. On OK it checks the panel for
 * conflicts, applies the panel to the shared options object, saves the resulting string, enables
 * profiling with those options, sets the startup flag, sets result 0 and shows an info message.
 * The action list holds the panel's defaults action.
 */
package com.alvero.actions;

import com.alvero.clr.ClrProfilerSetup;
import com.alvero.clr.StartupOptionsPanel2;
import com.alvero.config.AgentOptions;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationLayout;
import com.alvero.n.notification.NotificationModel;
import com.alvero.n.notification.ButtonPlacement;
import com.alvero.ui.ActionsDialog;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.Icons;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.ProfilingModeHelpTopics;
import com.alvero.ui.Spacing;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;

import javax.swing.JPanel;

final class ProfileAllDotNetDialog extends ActionsDialog {
   private final AgentOptions options;
   private final StartupOptionsPanel2 optionsPanel;

   public ProfileAllDotNetDialog() {
      final ActionItem ok = this.getOkAction();
      ok.setNameAndMnemonic("_Profile");
      ok.setSmallIcon(Icons.startIcon);
      final JPanel fillPanel = new JPanel(new GridBagLayout());
      final NotificationModel message = new NotificationModel(NotificationKind.INFO);
      message.setPlacement(ButtonPlacement.NONE);
      message.setCloseable(true);
      message.setMessage("<html>Profile <b>every .NET process that will start</b> on this machine while the profiler is running.</html>");
      final NotificationLayout panel = new NotificationLayout(message);
      panel.setFill(Fill.NONE);
      // Row 0 stretches only horizontally (weighty 0) with one spacing unit below it, while row 1
      // holds the options panel and takes all extra space in both directions.
      fillPanel.add(panel.build(), new LayoutConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 0, Spacing.toPixels(1.0), 0)));
      // options is shared with the panel, so applyOptions writes into the same object that ok
      // later serializes and passes to enable.
      this.options = new AgentOptions(ProfileAllDotNetAction.startupOptions.getValue());
      fillPanel.add(this.optionsPanel = new StartupOptionsPanel2(this.options, true), new LayoutConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
      this.add(fillPanel, "Center");
      this.setActionList(Collections.singletonList(this.optionsPanel.createDefaultsAction()));
      this.setDefaultActions();
   }

   @Override protected HelpTopic createAuxiliaryPanel() {
      return ProfilingModeHelpTopics.profileLocalAll;
   }

   @Override public void ok() {
      // A non-null conflict message aborts before anything is saved or enabled.
      final String a = this.optionsPanel.conflictMessage();
      if (a != null) {
         throw new CleanupException(a);
      }
      this.optionsPanel.applyOptions();
      ProfileAllDotNetAction.startupOptions.setValue(this.options.toOptionString());
      ClrProfilerSetup.enable(this.options);
      // The flag is set only after enable returns, so an enable that throws leaves the startup
      // flag unchanged.
      ProfileAllDotNetAction.enableOnStart.setValue(true);
      this.setResultCode(0);
      Dialogs.showInfo("Profiling of all .NET processes has been enabled.\n\nNow you can start the process(es) to be profiled as you normally do it.\nThe applications will appear in \"Monitor Applications\".\n\nProfiling of all processes will be automatically disabled when the profiler exits,\nand automatically enabled when the profiler starts again.\n\nTo disable it permanently, invoke this action again and choose 'Disable Now'.");
   }
}
