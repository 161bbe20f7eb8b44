/*
 * Menu action that opens the IDE integration wizard. Outside Windows it first warns when the
 * profiler runs as root, because the plugin has to be installed for the user who runs the IDE.
 */
package com.alvero.ide;

import com.alvero.ProfilerConfig;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Dialogs;

public final class IdeIntegrationAction extends ActionItem {

  static final String actionName = "Profile from within IDE";

  @Override
  public void performAction(UiContext c) {
    if (c == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // The UI context is only null-checked, and the fixed action name becomes the wizard caption.
    putNameValue(actionName);
  }

  public static void putNameValue(final String caption) {
    if (caption == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (!ProfilerConfig.isWindows && "root".equals(System.getProperty("user.name"))) {
      final int x = Dialogs
          .showChoiceDialogDefaultIcon(
              "Caution: You are running the profiler under \"root\" account.\n\nIntegration with IDE must be performed from the user\nunder which you usually run your IDE.\n\nIt is strongly recommended that you choose 'Cancel', then exit\nthe profiler, re-start the profiler under your regular user account\nand invoke the integration wizard.\n",
              "Acme Java Profiler 2019.1-b117", new String[] {"_Continue", "Cancel"}, 1);
      // Index 1 is Cancel and a result of -1 also aborts, so only Continue goes on to the wizard.
      if (x == 1 || x == -1) {
        return;
      }
    }
    // Update notifications are dismissed only once integration will actually proceed, after any
    // root warning has been accepted.
    IdeIntegration.dismissUpdateNotifications();
    new IdeIntegrationWizard().prompt(caption);
  }

}
