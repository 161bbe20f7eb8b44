package com.alvero.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.alvero.api.StandInAgentJvm;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.runtime.Packet;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.BlockIterator;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.TempDirs;

import java.awt.GraphicsEnvironment;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The session window (under Xvfb) on a JVM running the stand-in agent: the running UI opens it on
 * the agent port that a second start hands over, and its telemetry fills from the agent's table
 * updates.
 */
class SessionWindowTest {
  @Test
  void sessionWindowOpensAndItsTelemetryFillsFromTheAgent() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
    if (System.getProperty("yjp.agent.path", "").isEmpty()) {
      System.setProperty("yjp.agent.path", new File("target/native/libyjpagent.so").getAbsolutePath());
    }
    Set<File> before = new HashSet<>(Arrays.asList(TempDirs.listTempFiles(TempDirs.UI_FILE_PREFIX)));
    new Workspace(true).initAll();
    int uiPort = -1;
    for (File marker : TempDirs.listTempFiles(TempDirs.UI_FILE_PREFIX)) {
      if (!before.contains(marker)) uiPort = Integer.parseInt(marker.getName().substring(TempDirs.UI_FILE_PREFIX.length()));
    }
    try (StandInAgentJvm jvm = new StandInAgentJvm("")) {
      SwingUtilities.invokeAndWait(() -> MainFrameManager.getInstance().getFrame().setVisible(true));
      // the request that a start with -agentport=PORT (and no -snapshotdir) hands to the running UI
      try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), uiPort)) {
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeLong(123456798L);
        Packet.writeStringNotNull(out, UiControlServer.COMMAND_CONNECT + "\n" + jvm.port + "\n-1\n");
        out.flush();
        assertEquals(246913596L, new DataInputStream(socket.getInputStream()).readLong());
      }
      ProfilerPanel[] panel = new ProfilerPanel[1];
      for (long end = System.currentTimeMillis() + 20000; panel[0] == null && System.currentTimeMillis() < end; ) {
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> {
          TabsPanel tabs = SettingsRegistry.createAndConfigureFrame().getSettings().getTabs();
          for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTab(i) instanceof ProfilerPanel && ((ProfilerPanel) tabs.getTab(i)).getController().getPort() == jvm.port) {
              panel[0] = (ProfilerPanel) tabs.getTab(i);
            }
          }
        });
      }
      assertEquals(jvm.pid(), panel[0].getController().getPid());
      assertTrue(panel[0].isShowing());

      SnapshotDatabase database = panel[0].dataModel;
      int heapKb = 0;
      int threads = 0;
      for (long end = System.currentTimeMillis() + 20000; threads == 0 && System.currentTimeMillis() < end; ) {
        Thread.sleep(500);
        BlockIterator records = database.getTelemetryIterator();
        while (records.isActive()) {
          int row = records.getLevel();
          heapKb = database.getTelemetryValue(row, 1);
          threads = database.getTelemetryValue(row, 5);
        }
      }
      assertTrue(threads > 0, "live threads in the telemetry");
      assertTrue(heapKb > 0, "heap size in the telemetry");

      // a second snapshot captured on event in the session: its notification replaces the first one's
      List<NotificationModel> shown = new ArrayList<>();
      List<NotificationModel> after = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        NotificationManager manager = NotificationManager.getInstance();
        panel[0].notifySnapshot(jvm.home.resolve("first.snapshot").toString());
        shown.addAll(manager.getModels());
        panel[0].notifySnapshot(jvm.home.resolve("second.snapshot").toString());
        after.addAll(manager.getModels());
      });
      assertEquals(shown.size(), after.size(), "the first snapshot's notification is dismissed");
    }
    finally {
      // its control server's marker goes, so no other start on this machine hands this test its requests
      UiControlServer.getInstance().stop();
      SwingUtilities.invokeAndWait(() -> MainFrameManager.getInstance().getFrame().dispose());
      // the headless workspace that the other tests share takes its place (EdtCheck is off again)
      new Workspace(false).initAll();
    }
  }
}
