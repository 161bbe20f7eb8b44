/*
 * The test starts this same class in a child JVM with the current options, classpath and a fresh
 * home. It reads all of the child's output and compares the lines prefixed "step: " with the
 * expected sequence. The child's main launches the monitor, then polls the event queue for each
 * expected component. It accepts the agreement, types into the first editable text field, presses
 * OK, and prints the error label's text. Each step is printed before its click, so the output
 * shows how far the child got, and the whole output becomes the assertion message.
 */
package com.alvero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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
 * its message.
 */
class BuildMonitorStartTest {
  @Test
  void agreementThenLicenceDialogThenRefusal(@TempDir File home) throws Exception {
    // Without a display the test is skipped rather than failed, because the child shows real
    // windows.
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
    List<String> cmd = new ArrayList<>();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    // The parent's JVM options pass to the child unchanged.
    cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
    // Home and the temp directory both point at the test's fresh directory, so nothing stored by
    // an earlier run is read.
    cmd.add("-Duser.home=" + home);
    cmd.add("-Dyk.tmp.dir=" + home);
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add(BuildMonitorStartTest.class.getName());
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Closing stdin at once gives the child an empty input.
    p.getOutputStream().close();
    // readAllBytes blocks until the child closes its output, which its halt does. The waitFor
    // after it therefore only reaps the exit.
    byte[] out = p.getInputStream().readAllBytes();
    p.waitFor(10, TimeUnit.SECONDS);
    List<String> steps = new ArrayList<>();
    for (String line : new String(out, StandardCharsets.UTF_8).split("\n")) {
      if (line.startsWith("step: ")) steps.add(line.substring(6));
    }
    assertEquals(List.of("agreement", "licence dialog", "The key is invalid. Please ensure you have correctly copied it."),
        steps, new String(out, StandardCharsets.UTF_8));
  }

  /** The child: starts the monitor as README does and answers its dialogs. */
  public static void main(String[] args) throws Exception {
    BuildMonitorLauncher.main(args);
    click(await(c -> c instanceof AbstractButton && "Accept".equals(((AbstractButton) c).getText())), "agreement");
    // The first editable text component found in any showing window is taken as the key field.
    JTextComponent key = (JTextComponent) await(c -> c instanceof JTextComponent && ((JTextComponent) c).isEditable());
    // The text is set on the event thread, where Swing components are meant to be changed.
    EventQueue.invokeAndWait(() -> key.setText("not a key"));
    click(await(c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())), "licence dialog");
    // String.valueOf turns a null label text into "null", which does not match, so unlabelled
    // JLabels are skipped.
    JLabel error = (JLabel) await(c -> c instanceof JLabel && String.valueOf(((JLabel) c).getText()).startsWith("The key"));
    System.out.println("step: " + error.getText());
    // halt ends the JVM at once, without shutdown hooks, even though the monitor's windows are
    // still open.
    Runtime.getRuntime().halt(0);
  }

  // the button is pressed as an event of the queue, so what its action throws meets the start's queue
  private static void click(Component button, String step) {
    System.out.println("step: " + step);
    // invokeLater, not invokeAndWait, so this thread does not wait on a click that opens a modal
    // dialog and holds the event thread.
    EventQueue.invokeLater(((AbstractButton) button)::doClick);
  }

  private static Component await(Predicate<Component> which) throws Exception {
    // Up to 600 polls with a 100 ms sleep between them, about a minute, before giving up.
    for (int i = 0; i < 600; i++) {
      Component[] found = new Component[1];
      // The window tree is searched on the event thread, and the one-element array carries the
      // result out of the lambda.
      EventQueue.invokeAndWait(() -> {
        for (Window w : Window.getWindows()) {
          // The first match wins. Later windows are still visited but not searched.
          if (found[0] == null && w.isShowing()) found[0] = find(w, which);
        }
      });
      if (found[0] != null) return found[0];
      Thread.sleep(100);
    }
    // On timeout the child halts with status 1. The step list then comes up short, and the
    // assertion shows the whole output including this line.
    System.out.println("timed out");
    Runtime.getRuntime().halt(1);
    // Never reached, because halt does not return.
    return null;
  }

  private static Component find(Component c, Predicate<Component> which) {
    // Depth first, parent before children. Children of a hidden container are still visited, but
    // they fail isShowing as well.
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
