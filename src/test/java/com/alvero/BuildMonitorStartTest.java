package com.alvero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.alvero.n.menu.MainFrameManager;
import com.alvero.settings.Workspace;
import com.alvero.youmonitor.instructions.AgentLocator;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The build monitor's start in a child JVM on the test's display, answered as a user would: the
 * agreement is accepted, a key that is no key is entered in the licence dialog and refused with
 * its message; and the agent lookup of its instructions, whose retry dialog is answered.
 */
class BuildMonitorStartTest {
  @Test
  void agreementThenLicenceDialogThenRefusal(@TempDir File home) throws Exception {
    assertSteps(List.of("agreement", "licence dialog", "The key is invalid. Please ensure you have correctly copied it."),
        home, "start");
  }

  /** The installed agent copy is held by a running process, so it can't be updated: Cancel keeps it. */
  @Test
  void cancelInTheAgentRetryDialogKeepsTheInstalledAgent(@TempDir File home) throws Exception {
    assertSteps(List.of("retry dialog", new File(home, ".yjp/current/64/libyjpagent.so").getAbsolutePath()), home, "agent");
  }

  private static void assertSteps(List<String> expected, File home, String job) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
    List<String> cmd = new ArrayList<>();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
    cmd.add("-Duser.home=" + home);
    cmd.add("-Dyk.tmp.dir=" + home);
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add(BuildMonitorStartTest.class.getName());
    cmd.add(job);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    p.getOutputStream().close();
    byte[] out = p.getInputStream().readAllBytes();
    p.waitFor(10, TimeUnit.SECONDS);
    List<String> steps = new ArrayList<>();
    for (String line : new String(out, StandardCharsets.UTF_8).split("\n")) {
      if (line.startsWith("step: ")) steps.add(line.substring(6));
    }
    assertEquals(expected, steps, new String(out, StandardCharsets.UTF_8));
  }

  /** The child: starts the monitor as README does and answers its dialogs, or looks the agent up. */
  public static void main(String[] args) throws Exception {
    if (args[0].equals("agent")) {
      cancelAgentUpdate();
    }
    BuildMonitorLauncher.main(new String[0]);
    click(await(c -> c instanceof AbstractButton && "Accept".equals(((AbstractButton) c).getText())), "agreement");
    JTextComponent key = (JTextComponent) await(c -> c instanceof JTextComponent && ((JTextComponent) c).isEditable());
    EventQueue.invokeAndWait(() -> key.setText("not a key"));
    click(await(c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())), "licence dialog");
    JLabel error = (JLabel) await(c -> c instanceof JLabel && String.valueOf(((JLabel) c).getText()).startsWith("The key"));
    System.out.println("step: " + error.getText());
    Runtime.getRuntime().halt(0);
  }

  /** As the instructions wizard's Finish does, on the event queue, with the installed copy held. */
  private static void cancelAgentUpdate() throws Exception {
    File installed = new File(ProfilerConfig.yjpDir, "current/64/libyjpagent.so");
    installed.getParentFile().mkdirs();
    // a running program's file can't be opened for writing, even by root ("Text file busy")
    Files.copy(new File("/bin/sleep").toPath(), installed.toPath());
    installed.setExecutable(true);
    Process holder = new ProcessBuilder(installed.getPath(), "60").start();
    new Workspace(true, true).initAll();
    EventQueue.invokeAndWait(() -> MainFrameManager.getInstance().getFrame().setVisible(true));
    CountDownLatch done = new CountDownLatch(1);
    EventQueue.invokeLater(() -> {
      try {
        System.out.println("step: " + AgentLocator.locateAgent(true));
      } catch (RuntimeException e) {
        System.out.println("step: " + e);
      }
      done.countDown();
    });
    await(c -> c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains("locked by a running monitored process"));
    click(await(c -> c instanceof AbstractButton && "Cancel".equals(((AbstractButton) c).getText())), "retry dialog");
    done.await(10, TimeUnit.SECONDS);
    holder.destroy();
    Runtime.getRuntime().halt(0);
  }

  // the button is pressed as an event of the queue, so what its action throws meets the start's queue
  private static void click(Component button, String step) {
    System.out.println("step: " + step);
    EventQueue.invokeLater(((AbstractButton) button)::doClick);
  }

  private static Component await(Predicate<Component> which) throws Exception {
    for (int i = 0; i < 600; i++) {
      Component[] found = new Component[1];
      EventQueue.invokeAndWait(() -> {
        for (Window w : Window.getWindows()) {
          if (found[0] == null && w.isShowing()) found[0] = find(w, which);
        }
      });
      if (found[0] != null) return found[0];
      Thread.sleep(100);
    }
    System.out.println("timed out");
    Runtime.getRuntime().halt(1);
    return null;
  }

  private static Component find(Component c, Predicate<Component> which) {
    if (c.isShowing() && which.test(c)) return c;
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        Component found = find(child, which);
        if (found != null) return found;
      }
    }
    return null;
  }
}
