/*
 * Second half of an update cycle, queued by ProfilerPanel.updateData. run loads the changes since
 * the captured stamps and looks for snapshots captured on event. It raises the internal-error and
 * 32-bit heap notifications once, clears filter caches and asks every collected tab to repaint.
 * Notifications are built and shown later on the event queue through EventQueue.invokeLater.
 */
package com.alvero.ui;

import com.alvero.snapshot.CountedSample;
import com.alvero.snapshot.RecordCursor;
import com.alvero.deadlock.Formats;
import com.alvero.deadlock.RepaintScheduler;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.TaskCallback;

import java.awt.EventQueue;
import java.util.ArrayList;

class ProfilerUpdateCallback implements TaskCallback
{
  /**
   * Modification stamps taken before the controller refreshed its tables; index 9 is the start
   * point for reading call samples.
   */
  final int[] stamps;
  final ArrayList panels;
  final boolean fullRepaint;
  final ProfilerPanel profilerPanel;

  public ProfilerUpdateCallback(ProfilerPanel profilerPanel, int[] stamps, ArrayList panels, boolean fullRepaint)
  {
    this.profilerPanel = profilerPanel;
    this.stamps = stamps;
    this.panels = panels;
    this.fullRepaint = fullRepaint;
  }

  @Override
  public void run()
  {
    profilerPanel.dataModel.updateStampsAndLoad(stamps);

	  String snapshotFile = null;

    // Each sample above the stamp whose time has bit 0x1000 or 0x20 names a snapshot file through
    // the string id in count. If several match, the last one wins, so a cycle raises at most one
    // snapshot notice.
    RecordCursor<CountedSample> telemetry = profilerPanel.dataModel.getCallSamples(stamps[9]);

    while (telemetry.hasNextAbove())
    {
      CountedSample sample = telemetry.next();

      if ((sample.time & 0x1020L) != 0L)
      {
        snapshotFile = profilerPanel.dataModel.getStringById(sample.count);
      }
    }

    if (snapshotFile != null)
    {
      // A final copy is needed because snapshotFile is reassigned in the loop and so cannot be
      // captured by the anonymous class.
      final String path = snapshotFile;

      EventQueue.invokeLater(new Runnable()
      {
        public void run()
        {
          profilerPanel.notifySnapshot(path);
        }
      });
    }

    // Status bit 0x100 raises a DANGER notification. The flag is set here, before the event queue
    // runs the task, so later cycles skip it.
    if (!profilerPanel.internalErrorShown && (profilerPanel.controller.getStatusCached() & 0x100L) != 0L)
    {
      profilerPanel.internalErrorShown = true;

      EventQueue.invokeLater(new Runnable()
      {
        public void run()
        {
          NotificationModel model = new NotificationModel(NotificationKind.DANGER);

          model.setMessage("<b>An internal error has occurred in profiled application</b>.\nFind detail in log files located in user home directory.");

          NotificationManager.getInstance().show(model);
        }
      });
    }

    if (!profilerPanel.jvmWarningShown)
    {
      // The flag is set before the architecture is checked, so the check runs once whether or not
      // a warning follows.
      profilerPanel.jvmWarningShown = true;

      if ("32".equals(profilerPanel.dataModel.getStringProperty("sun.arch.data.model")))
      {
        // The count is scaled by 1024 and compared with 1 GiB. For example, 1048577 gives
        // 1073742848, which exceeds 1073741824 and triggers the warning; 1048576 gives exactly 1
        // GiB and does not.
        long maxHeapSize = profilerPanel.dataModel.getCallCount(6) * 1024L;

        if (maxHeapSize > 1024 * 1024 * 1024)
        {
          final long finalMaxHeapSize = maxHeapSize;

          EventQueue.invokeLater(new Runnable()
          {
            public void run()
            {
              NotificationModel model = new NotificationModel(NotificationKind.WARNING);

              model.setText("32-bit JVM Stability Issue Warning");

              model.setMessage("This 32-bit JVM is configured with the heap size limit " + Formats.formatBytes(finalMaxHeapSize) + ".\n" +
                               "\n" +
                               "Stability issues and even the JVM crash are possible if the combined\n" +
                               "memory footprint of the JVM and the profiler agent reaches the 32-bit\n" +
                               "process memory limit.\n" +
                               "\n" +
                               "To reduce the probability that this ever happens, limit the heap size\n" +
                               "to 1 GB or less while profiling.\n" +
                               "\n" +
                               "<b>To solve the problem altogether use a 64-bit JVM</b>.");

              NotificationManager.getInstance().show(model);
            }
          });
        }
      }
    }

    FilterManager.getInstance().clearCaches(profilerPanel.dataModel);

    // Each tab collected in updateData is asked to repaint; fullRepaint is true only for the first
    // update.
    for (RepaintScheduler tab : (ArrayList<RepaintScheduler>)panels) tab.request(fullRepaint, false);
  }

  /**
   * Wraps any failure in RethrownException, a type TelemetryUpdater treats as fatal when it finds
   * it in a cause chain; a null throwable is rejected first.
   */
  @Override
  public void onError(Throwable e)
  {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    throw new RethrownException(e);
  }
}
