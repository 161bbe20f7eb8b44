package com.alvero.attach;

import com.alvero.api.ControllerImpl;
import com.alvero.api.StandInAgentJvm;
import com.alvero.attach.ui.ConnectionDialog;
import com.alvero.attach.ui.SshTunnelPanel;
import com.alvero.attach2.AttachTarget;
import com.alvero.attach2.ConnectionChain;
import com.alvero.attach2.Endpoint;
import com.alvero.j.command.HostSettings;
import com.alvero.j.sftp.ConnectionParams;
import com.alvero.j.sftp.PasswordCredentials;
import com.alvero.j.sftp.SshException;
import org.junit.jupiter.api.Test;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.concurrent.TimeUnit;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Attach.main loads the agent library into a running JVM; the library starts the stand-in agent,
 * which then serves the controller in attach mode. The library is the one -Dyjp.agent.path names,
 * else libyjpagent.so on java.library.path.
 */
class AttachTest {
  /**
   * An unset or empty yjp.agent.path falls back to libyjpagent.so in the first entry of
   * java.library.path.
   */
  static File agentLibrary() {
    String path = System.getProperty("yjp.agent.path", "");
    return path.isEmpty() ? new File(System.getProperty("java.library.path").split(File.pathSeparator)[0], "libyjpagent.so") : new File(path);
  }

  private static int attach(long pid, String options) throws Exception {
    Process attach = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                        "-cp", StandInAgentJvm.mainClasses() + File.pathSeparator + System.getProperty("java.class.path"),
                                        "com.alvero.Attach", Long.toString(pid), agentLibrary().getAbsolutePath(), options)
      .inheritIO().start();
    // This fails the test if the launcher is still running after 60 seconds, since exitValue would
    // throw on a live process.
    assertTrue(attach.waitFor(60, TimeUnit.SECONDS));
    return attach.exitValue();
  }

  @Test
  void attachedAgentServesTheControllerInAttachMode() throws Exception {
    try (StandInAgentJvm jvm = new StandInAgentJvm(null)) {
      assertEquals(0, attach(jvm.pid(), "jar=" + StandInAgentJvm.agentJar() + ",sessionname=Attached"));
      ControllerImpl controller = new ControllerImpl("127.0.0.1", jvm.waitForPort());
      assertTrue(controller.isAttachMode());
      assertEquals("Attached", controller.getSessionName());
      assertEquals(jvm.pid(), controller.getPid());
    }
  }

  @Test
  void attachToAProcessThatIsGoneFails() throws Exception {
    long pid;
    // The pid is kept, but the JVM is closed on leaving the block, so the attach below targets a
    // process that is gone; the launcher reports that as exit code 34.
    try (StandInAgentJvm jvm = new StandInAgentJvm(null)) {
      pid = jvm.pid();
    }
    assertEquals(34, attach(pid, ""));
  }

  @Test
  void connectionDialogOpenedWithAHopErrorSelectsTheHopAndKeepsIt() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
    HostSettings settings = new HostSettings();
    settings.setName("behind gate");
    settings.setDirectAgent(new AttachTarget("inner", "10001"));
    ConnectionChain chain = new ConnectionChain();
    chain.addNode(new ConnectionParams(new Endpoint("gate", 22), new PasswordCredentials("u", new byte[0])));
    // As the second node, this hop has index 1 in the tunnel's host list.
    ConnectionParams failing = new ConnectionParams(new Endpoint("relay", 2222), new PasswordCredentials("u", new byte[0]));
    chain.addNode(failing);
    settings.setTunnel(chain);
    SwingUtilities.invokeAndWait(() -> {
      // The exception carries the failing hop's params, which is what lets the dialog find and
      // select it.
      ConnectionDialog dialog = new ConnectionDialog(settings, new SshException(failing, "Failed to connect to relay:2222", null));
      SshTunnelPanel panel = dialog.getPage(SshTunnelPanel.class);
      JList<?> hosts = (JList<?>) ((JScrollPane) panel.getComponent().getComponent(1)).getViewport().getView();
      assertEquals(1, hosts.getSelectedIndex());
      // what OK saves
      assertEquals(2, dialog.updateDefaultButton().getTunnel().getNodes().size());
    });
  }
}
