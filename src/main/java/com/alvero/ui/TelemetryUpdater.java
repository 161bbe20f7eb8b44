/*
 * Daemon thread that drives periodic updates for one ProfilerPanel. Each pass waits up to 3000 ms
 * unless an update was requested, honours a stop request and checks whether the process is gone.
 * It then runs updateData inside controller.runBatch under the panel's timing lock. When the loop
 * ends through a gone process or the error limit, it marks the controller disconnected, rewrites
 * the status row on the event dispatch thread and, for short sessions, briefly searches for a
 * snapshot captured on error.
 */
package com.alvero.ui;

import com.alvero.NamedThread;
import com.alvero.api.ControllerImpl;
import com.alvero.api.ControllerUtil;
import com.alvero.snapshots.SnapshotEntry;
import com.alvero.snapshots.SnapshotManager;
import com.alvero.util.Assertions;
import com.alvero.util.WrappedException;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;

import java.awt.EventQueue;

final class TelemetryUpdater extends NamedThread
{
  /**
   * Set by requestStop; run returns at its next check, skipping the disconnect handling below.
   */
  private volatile boolean stopRequested;

  private static final int POLL_INTERVAL_MS = 3000;
  
  final ProfilerPanel panel;

  public TelemetryUpdater(ProfilerPanel panel)
  {
    super("YJP-TelemetryUpdater");
    
    this.panel = panel;

    setDaemon(true);
  }

  public final void requestStop()
  {
    this.stopRequested = true;
  }

  @Override
  public final void run()
  {
    // Starting with updating true skips the first pause, so the first update runs immediately.
    this.panel.updating = true;

    int errorCount = 0;

    // gives up after three consecutive failed updates
    while (errorCount < 3)
    {
      // pause returns after the timeout or as soon as setUpdating notifies this thread's monitor.
      if (!this.panel.updating) pause(POLL_INTERVAL_MS);

      if (this.stopRequested) return;

      if (panel.isProcessGone())
      {
        Log.info(panel.controller + (ControllerUtil.isLocal(panel.controller) ? ": local process was finished" : ": remote process was finished"));

        break;
      }

      // a pending panel waits until an update is requested explicitly
      if (this.panel.pending && !this.panel.updating) continue;

      // Clearing the request before updating means a request made during the update triggers
      // another pass without waiting.
      this.panel.updating = false;

      final boolean full = this.panel.firstUpdate;

      this.panel.firstUpdate = false;

      this.panel.timing.lock("update");

      try
      {
        panel.controller.runBatch(new Runnable()
        {
          public void run()
          {
            panel.updateData(full);
          }
        });

        errorCount = 0;
      }
      catch (Throwable exception)
      {
        Log.error(panel.controller.toString(), exception);

        // VirtualMachineError or RethrownException anywhere in the cause chain ends the thread
        // with WrappedException. A different responding process stops the search and counts as an
        // ordinary failure.
        for (Throwable nested = exception; nested != null; nested = nested.getCause())
        {
          // A WrappedException thrown here leaves run directly, without the disconnect handling
          // below.
          if (nested instanceof VirtualMachineError) throw new WrappedException(nested);
          if (nested instanceof RethrownException) throw new WrappedException(nested);

          if (nested instanceof ControllerImpl.DifferentProfiledProcessRespondedException) break;
        }

        errorCount++;
      }
      finally
      {
        panel.timing.unlock("update");
      }
    }

    Log.info(panel.controller + ": disconnected");

    // Reached only through the break above or the error limit.
    panel.controller.setDisconnected();

    SwingUtils.runOnEdt(new Runnable()
    {
      public void run()
      {
        // The message follows the constructor's cases: remote sessions and local sessions with a
        // remote host use getActualHostAndPort, and a local session without one shows the port.
        String message;

        String sessionName = panel.controller.getSessionName();

        if (ControllerUtil.isLocal(panel.controller))
        {
          if (panel.controller.myRemoteHostAndPort == null)
          {
            message = "Local application \"" + sessionName + "\" at port " + panel.controller.getPort() + " has terminated or connection is lost";
          }
          else
          {
            message = "Local application \"" + sessionName + "\" at port " + panel.controller.getActualHostAndPort() + " has terminated or connection is lost";
          }
        }
        else
        {
          message = "Remote application \"" + sessionName + "\" at " + panel.controller.getActualHostAndPort() + " has terminated or connection is lost";
        }

        panel.messagePanel.clearRows();
        panel.messagePanel.addLabel(message);
        panel.messagePanel.revalidate();
        panel.messagePanel.repaint();

        panel.warningPanel.clearRows();

        panel.model.select(panel);

        SwingUtils.disableRegisteredComponent(panel);
      }
    });

    // a short session may have ended with a snapshot captured on error: look for it
    if (panel.dataModel.getTotalCount() < 10000L)
    {
      // Up to five scans two seconds apart. The first entry with this session's id and flag 0x20
      // is announced through notifySnapshot on the event queue and ends the search.
      SnapshotManager manager = SnapshotManager.getInstance();

      for (int i = 0; i < 5; i++)
      {
        manager.scan();

        for (final SnapshotEntry entry : manager.getSnapshots())
        {
          if (entry.info.sessionId == panel.controller.getSessionId() && (entry.info.flags & 0x20L) != 0L)
          {
            EventQueue.invokeLater(new Runnable()
            {
              public void run()
              {
                panel.notifySnapshot(FileUtils2.canonicalPath(entry.file));
              }
            });

            return;
          }
        }

        Assertions.sleep(2000L);
      }
    }
  }

  /**
   * Waits on this thread object's monitor, the one setUpdating notifies; any exception,
   * interruption included, is ignored.
   */
  private void pause(int timeout)
  {
    try
    {
      synchronized (this)
      {
        wait(timeout);
      }
    }
    catch (Exception e) { /* ignore */ }
  }
}
