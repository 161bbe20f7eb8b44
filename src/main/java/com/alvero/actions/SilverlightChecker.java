/*
 * ensureStarted creates and starts a checker thread the first time it finds the static field
 * empty; later calls leave the existing thread alone. Every three seconds the thread lists up to
 * 128 attach markers, and each pid not seen before is recorded and connected once. A successful
 * connection opens a session window on the event queue. An exception in a round is logged and the
 * loop continues; the loop has no exit.
 */
package com.alvero.actions;

import com.alvero.util.collections.IntSet;
import com.alvero.NamedThread;
import com.alvero.api.ControllerImpl;
import com.alvero.n.triggers.SnapshotWindowOpener;
import com.alvero.util.Assertions;
import com.alvero.util.AttachMarker;
import com.alvero.util.AgentConnector;
import com.alvero.util.Log;

import java.awt.EventQueue;

// Polls for newly profiled processes and opens a session window for each one
final class SilverlightChecker extends NamedThread
{
  private static SilverlightChecker thread;

  private SilverlightChecker ()
  {
    super ("YJP-Silverlight-Checker");
  }

  public static void ensureStarted ()
  {
    if (thread == null)
    {
      thread = new SilverlightChecker();
      thread.start();
    }
  }

  @Override
  public void run ()
  {
    IntSet ports = new IntSet ();
    for (;;)
    {
      try
      {
        Assertions.sleep (3000L);
        AttachMarker[] markers = AttachMarker.enumerate (128);
        if (markers == null)
          Log.info ("fillPorts returned null (Silverlight)");
        else
        {
          for (AttachMarker marker : markers)
          {
            if (!ports.contains(marker.pid))
            {
              // The pid is recorded before connecting, so a process whose connect attempt fails
              // here is not tried again in later rounds.
              ports.add(marker.pid);

              final ControllerImpl controller;
              try
              {
                controller = AgentConnector.connect (marker.port);
              }
              catch (Exception ex)
              {
                continue;
              }
              EventQueue.invokeLater (() -> SnapshotWindowOpener.openSessionWindow (controller));
            }
          }
        }
      }
      catch (Exception ex)
      {
        Log.error(ex);
      }
    }
  }
  
  
}
