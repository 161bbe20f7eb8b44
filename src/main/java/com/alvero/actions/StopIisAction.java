/*
 * Turns IIS profiling off from ProfileIisDialog. In a progress dialog it stops IIS, uninstalls the
 * profiler modules and starts IIS again. It then checks the module state to report the outcome.
 * Its enabled state mirrors owner.profilingEnabled, read at construction and again before each
 * use.
 */
package com.alvero.actions;

import com.alvero.clr.CLRNatives;
import com.alvero.clr.ClrProfilerSetup;
import com.alvero.ui.Icons;
import com.alvero.ui.ProgressDialog;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;

class StopIisAction extends ActionItem<UiContext>
{
  final ProfileIisDialog     owner;

  public StopIisAction (ProfileIisDialog owner)
  {
    this.owner = owner;
    setNameAndMnemonic ("Stop IIS Profiling");
    setSmallIcon (Icons.stopIcon);
    setEnabled (owner.profilingEnabled);
  }

  @Override
  public void performAction (UiContext context)
  {
    new ProgressDialog ("Stop IIS Profiling...", 1, progressTracker -> {
      progressTracker.setText ("Stopping services");
      // If stopping fails, the exception is thrown before the modules are touched, and the later
      // startIIS call is not reached.
      if (!CLRNatives.stopIIS ()) throw new CleanupException ("Cannot stop Internet Information Services");
      ClrProfilerSetup.uninstallIisModules ();
      progressTracker.setText ("Starting services");
      CLRNatives.startIIS ();
    });
    
    // The outcome is read back from the installed module state rather than assumed from the task
    // having finished.
    if (ClrProfilerSetup.isIisModuleInstalled ())
      Dialogs.showError ("IIS profiling has not been disabled");
    else
    {
      NotificationManager notificationManager = NotificationManager.getInstance ();
      NotificationModel notification = new NotificationModel (NotificationKind.INFO);
      // On success a notification is shown, and its close link is handled by IisCloseListener.
      notification.setPriority (5000);
      notification.setMessage ("<b>IIS profiling has been disabled</b>.");
      notification.addLinkListener (new IisCloseListener (this, notificationManager, notification));
      notificationManager.show (notification);
    }    
    // The result code is set to 0 on both the error path and the success path.
    owner.setResultCode (0);
  }

  @Override
  public void beforeAction (UiContext context)
  {
    setEnabled (owner.profilingEnabled);
  }
}
