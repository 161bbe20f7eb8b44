/*
 * Check-style action that enables profiling of every .NET process started on the machine; it shows
 * as checked only when running as administrator with the profiler registered. Without
 * administrator rights it offers an elevated restart. If the profiler is already registered it
 * offers to disable it or to change the options; otherwise it opens the options dialog. The two
 * preferences keep the chosen options and whether to re-enable at startup, which
 * applyStartupProfiling reads.
 */
package com.alvero.actions;

import com.alvero.Natives;
import com.alvero.clr.ClrProfilerSetup;
import com.alvero.config.AgentOptions;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;
import com.alvero.settings.BooleanPreference;
import com.alvero.settings.StringPreference;
import com.alvero.util.Dialogs;

public final class ProfileAllDotNetAction extends ActionItem<UiContext> {
   /**
    * Option string saved by the options dialog and reused at startup.
    */
   static final StringPreference startupOptions = new StringPreference("profile-clr-all.startup-options");
   /**
    * Set to true when the options dialog enables profiling and to false by Disable Now; it
    * defaults to false.
    */
   static final BooleanPreference enableOnStart = new BooleanPreference("profile-clr-all.enable-on-start", false);

   private static final String disableNowLabel = "Disable Now";

   public ProfileAllDotNetAction() {
     super(ActionType.CHECK);
   }

   @Override public void updateState(UiContext uiContext_) {
      if (uiContext_ == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setChecked(Natives.isAdministrator() && ClrProfilerSetup.isProfilerRegistered());
   }

   @Override public void performAction(UiContext uiContext_) {
      if (uiContext_ == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (!Natives.isAdministrator()) {
         if (Dialogs.showChoiceDialogForText("This action requires administrative privileges.\n\nRestart the profiler as administrator and repeat the action.", "Error - Acme Java Profiler 2019.1-b117", new String[] { "Restart as Administrator", "Cancel" }, 0, Dialogs.errorIcon(), null, true) == 0) {
            ClrProfilerSetup.runProfilerElevated();
         }
         return;
      }
      if (ClrProfilerSetup.isProfilerRegistered()) {
         // The choices are indexed 0 Disable Now, 1 Change Options, 2 Cancel, with Cancel as the
         // default; 0 clears the startup flag and disables, 1 falls through to the options dialog,
         // and any other value returns.
         final int showChoiceDialogDefaultIcon = Dialogs.showChoiceDialogDefaultIcon("Profiling is already enabled.\nIt will be automatically disabled when the profiler exits.", "Profile All .NET Processes That Will Start", new String[] { disableNowLabel, "Change Options", "Cancel" }, 2);
         if (showChoiceDialogDefaultIcon == 0) {
            ProfileAllDotNetAction.enableOnStart.setValue(false);
            ClrProfilerSetup.disable();
            return;
         }
         if (showChoiceDialogDefaultIcon != 1) {
            return;
         }
      }
      new ProfileAllDotNetDialog().prompt("Profile All .NET Processes That Will Start");
   }

   public static void applyStartupProfiling() {
      // Needs both the saved flag and administrator rights; otherwise nothing is enabled.
      if (ProfileAllDotNetAction.enableOnStart.getValue() && Natives.isAdministrator()) {
         ClrProfilerSetup.enable(new AgentOptions(ProfileAllDotNetAction.startupOptions.getValue()));
      }
   }
}
