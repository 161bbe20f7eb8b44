package com.alvero.attach.ui;

import com.alvero.Natives;
import com.alvero.attach.JvmAttacher2;
import com.alvero.attach.JvmEnumerator;
import com.alvero.attach.ProcessInfo2;
import com.alvero.attach2.AttachResult;
import com.alvero.setup.Bitness;
import com.alvero.snapshot.LocalController;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.Icons;
import com.alvero.ui.ProgressDialog;
import com.alvero.n.triggers.SnapshotWindowOpener;
import com.alvero.util.Assertions;
import com.alvero.util.AttachMarker;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.Log;

import java.awt.EventQueue;

import javax.swing.Icon;

class LocalAppsNode extends ConnectionNode {
  private static final String title = "Local Applications";
  static final int localPid = Natives.getPid();
  /**
   * Loader built with this during field initialization, before the constructor body runs.
   */
  private final ConnectionRefresher loader = new LocalAppsLoader(this);
  boolean hasAgentFlag;

  @Override
  public void connect(ProcessInfo2 app, String jfrEvents) {
    if (app == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // JFR events can only be passed on a fresh attach; an agent that is already running cannot
    // take them.
    if (app.isAgentActive() && jfrEvents != null) {
      Asserts.fail();
    }
    // A JVM that already runs the agent is reached directly on its agent port. Any other JVM first
    // gets the agent attached by attachToProcess.
    if (app.isAgentActive()) {
      new ProgressDialog("Connecting to Application...", 0, tracker -> {
        LocalController remote = new LocalController(app.getAgentInfo().port);
        EventQueue.invokeLater(() -> SnapshotWindowOpener.openSessionWindow(remote));
      });
    } else {
      attachToProcess(app, jfrEvents);
    }
  }

  @Override
  public void reload() {
  }

  //region Wiring
  @Override
  public String getDisplayName() {
    if (title == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return title;
  }

  @Override
  protected Icon getIcon() {
    Icon result = homeIcon;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  protected String getTitle() {
    String result = "Applications running on this machine";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public ConnectionRefresher getRefresher() {
    ConnectionRefresher result = loader;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
  //endregion


  public LocalAppsNode(AppsPanel root2) {
    super(root2);
    if (root2 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The local list needs no connection step, so the node is marked loaded at once and the loader
    // is invalidated so that a refresh gets scheduled.
    loaded = true;
    loader.invalidate();
  }

  /**
   * Attaches the agent to a local JVM by pid and opens a session window once the agent announces
   * its port. If no port appears within the wait, the user is told that the list will update
   * later. Throws CleanupException before any dialog opens when attach support is missing.
   */
  private void attachToProcess(final ProcessInfo2 app, final String jfrEvents) {
    if (app == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final int pid = app.pid;
    final String sessionName = app.getSessionName();
    final Bitness thatBitness = app.bitness;

    if (!JvmEnumerator.isEnumeratorAvailable()) {
      throw new CleanupException(
          "Attach functionality is not available because attach.jar is not in the classpath.\n"
          + "\n"
          + "To use attach functionality, run the profiler UI on a full JDK and\n"
          + "ensure tools.jar is in the classpath.\n"
          + "\n"
          + "Alternatively, start the profiled application with the profiler agent\n"
          + "instead of attaching the agent to a running instance."
      );
    }

    Log.info("Attaching agent to: PID=" + pid + " " + sessionName);
    new ProgressDialog("Connecting to Application...", 0, tracker -> {
      tracker.setText("Attaching profiler agent...");
      tracker.setIndeterminate(true);

      // A failed attach shows the error with the local profiling help topic and skips the wait for
      // a marker.
      AttachResult result = JvmAttacher2.attach(pid, jfrEvents, true);
      if (result.hasError()) {
        showAttachFailure(":\n\n" + result.getErrorMessage(), ConfigHelpTopics.localProfiling);
        return;
      }
      // Refreshing right after a successful attach lets the list show the process's new agent
      // state.
      loader.refresh();

      tracker.setText("Waiting while profiler agent initializes...");
      // poll for the marker of the attached process to learn its agent port
      for (int msTimeout = 0; msTimeout < 3000; msTimeout += 300) {
        Assertions.sleep(300L);
        AttachMarker[] offers = AttachMarker.findMarkers(1);
        if (offers == null) {
          continue;
        }
        for (AttachMarker offer : offers) {
          if (offer.pid != pid) {
            continue;
          }
          tracker.setText("Connecting to application...");
          LocalController remote = new LocalController(offer.port);
          EventQueue.invokeLater(() -> SnapshotWindowOpener.openSessionWindow(remote));
          return;
        }
      }

      // Reached when no matching marker appeared in time; the attach itself succeeded, so only an
      // information dialog is shown.
      EventQueue.invokeLater(() -> Dialogs.showInfo("Profiler agent has attached to the process.\nIts status in the list will be updated soon."));
    });
  }

  //region Constants
  private static final Icon homeIcon = Icons.loadEntry("/home.png", "This machine");
  //endregion

}
